package gcm;

/**
 * Read access shared by PushAlarm and its builder. The string getters never return null: an unset
 * string reads as "" and an unset int32 reads as 0. Use the has-methods to tell an unset field
 * from an explicit empty or zero value. The Bytes getters return the UTF-8 encoding of the current
 * string, built anew on each call. The has-methods read presence bits only, so a field set to its
 * default value still reports true.
 */
public interface ProtoBufPushAlarmList$PushAlarmOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>optional string body = 1;</code>
   * @return Whether the body field is set.
   */
  boolean hasBody();
  /**
   * <code>optional string body = 1;</code>
   * @return The body.
   */
  String getBody();
  /**
   * <code>optional string body = 1;</code>
   * @return The bytes for body.
   */
  com.google.protobuf.ByteString
      getBodyBytes();

  /**
   * <code>optional string title = 2;</code>
   * @return Whether the title field is set.
   */
  boolean hasTitle();
  /**
   * <code>optional string title = 2;</code>
   * @return The title.
   */
  String getTitle();
  /**
   * <code>optional string title = 2;</code>
   * @return The bytes for title.
   */
  com.google.protobuf.ByteString
      getTitleBytes();

  /**
   * <code>optional int32 motion = 3;</code>
   * @return Whether the motion field is set.
   */
  boolean hasMotion();
  /**
   * <code>optional int32 motion = 3;</code>
   * @return The motion.
   */
  int getMotion();

  /**
   * <code>optional string name = 4;</code>
   * @return Whether the name field is set.
   */
  boolean hasName();
  /**
   * <code>optional string name = 4;</code>
   * @return The name.
   */
  String getName();
  /**
   * <code>optional string name = 4;</code>
   * @return The bytes for name.
   */
  com.google.protobuf.ByteString
      getNameBytes();

  /**
   * <code>optional int32 sensor = 5;</code>
   * @return Whether the sensor field is set.
   */
  boolean hasSensor();
  /**
   * <code>optional int32 sensor = 5;</code>
   * @return The sensor.
   */
  int getSensor();

  /**
   * <code>optional string time = 6;</code>
   * @return Whether the time field is set.
   */
  boolean hasTime();
  /**
   * <code>optional string time = 6;</code>
   * @return The time.
   */
  String getTime();
  /**
   * <code>optional string time = 6;</code>
   * @return The bytes for time.
   */
  com.google.protobuf.ByteString
      getTimeBytes();

  /**
   * <code>optional int32 vloss = 7;</code>
   * @return Whether the vloss field is set.
   */
  boolean hasVloss();
  /**
   * <code>optional int32 vloss = 7;</code>
   * @return The vloss.
   */
  int getVloss();

  /**
   * <code>optional int32 channel = 8;</code>
   * @return Whether the channel field is set.
   */
  boolean hasChannel();
  /**
   * <code>optional int32 channel = 8;</code>
   * @return The channel.
   */
  int getChannel();

  /**
   * <code>optional int32 user_id = 9;</code>
   * @return Whether the userId field is set.
   */
  boolean hasUserId();
  /**
   * <code>optional int32 user_id = 9;</code>
   * @return The userId.
   */
  int getUserId();

  /**
   * <code>optional string user_name = 10;</code>
   * @return Whether the userName field is set.
   */
  boolean hasUserName();
  /**
   * <code>optional string user_name = 10;</code>
   * @return The userName.
   */
  String getUserName();
  /**
   * <code>optional string user_name = 10;</code>
   * @return The bytes for userName.
   */
  com.google.protobuf.ByteString
      getUserNameBytes();
}

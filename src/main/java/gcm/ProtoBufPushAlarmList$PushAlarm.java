package gcm;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Protobuf type {@code PushAlarm}
 */
public  final class ProtoBufPushAlarmList$PushAlarm extends
    GeneratedMessageLite<
        ProtoBufPushAlarmList$PushAlarm, ProtoBufPushAlarmList$PushAlarm.Builder> implements
    ProtoBufPushAlarmList$PushAlarmOrBuilder {
  /**
   * All five strings start as "", so the getters never return null. An unset field reads as "" or
   * 0, and only its bit in bitField0_ tells it apart from a value that was set explicitly.
   */
  private ProtoBufPushAlarmList$PushAlarm() {
    body_ = "";
    title_ = "";
    name_ = "";
    time_ = "";
    userName_ = "";
  }
  /**
   * Holds one presence bit per field in field-number order: body is 0x1, title 0x2, motion 0x4,
   * and so on up to user_name at 0x200. A field counts as set, and is written, whenever its bit is
   * on, even if its value equals the default.
   */
  private int bitField0_;
  public static final int BODY_FIELD_NUMBER = 1;
  private String body_;
  /**
   * <code>optional string body = 1;</code>
   * @return Whether the body field is set.
   */
  @Override
  public boolean hasBody() {
    // Reads only the bit, so a body set explicitly to "" still reports true.
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional string body = 1;</code>
   * @return The body.
   */
  @Override
  public String getBody() {
    return body_;
  }
  /**
   * <code>optional string body = 1;</code>
   * @return The bytes for body.
   */
  @Override
  public com.google.protobuf.ByteString
      getBodyBytes() {
    // Builds a new ByteString from the string on every call. Keep the result if it is needed more
    // than once.
    return com.google.protobuf.ByteString.copyFromUtf8(body_);
  }
  /**
   * <code>optional string body = 1;</code>
   * @param value The body to set.
   */
  private void setBody(
      String value) {
    // Null is rejected before the bit is set, so a failed call leaves the message unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    body_ = value;
  }
  /**
   * <code>optional string body = 1;</code>
   */
  private void clearBody() {
    bitField0_ = (bitField0_ & ~0x00000001);
    // The value returns to the default instance's "", so getBody stays non-null after clearing.
    body_ = getDefaultInstance().getBody();
  }
  /**
   * <code>optional string body = 1;</code>
   * @param value The bytes for body to set.
   */
  private void setBodyBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    // The bytes are decoded to a String and the ByteString is not kept. getBodyBytes encodes the
    // string again when it is called.
    body_ = value.toStringUtf8();
  }

  public static final int TITLE_FIELD_NUMBER = 2;
  private String title_;
  /**
   * <code>optional string title = 2;</code>
   * @return Whether the title field is set.
   */
  @Override
  public boolean hasTitle() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * <code>optional string title = 2;</code>
   * @return The title.
   */
  @Override
  public String getTitle() {
    return title_;
  }
  /**
   * <code>optional string title = 2;</code>
   * @return The bytes for title.
   */
  @Override
  public com.google.protobuf.ByteString
      getTitleBytes() {
    // Same rules as body: the string is encoded again on every call.
    return com.google.protobuf.ByteString.copyFromUtf8(title_);
  }
  /**
   * <code>optional string title = 2;</code>
   * @param value The title to set.
   */
  private void setTitle(
      String value) {
    // Same rule as body: null throws before the bit is set.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000002;
    title_ = value;
  }
  /**
   * <code>optional string title = 2;</code>
   */
  private void clearTitle() {
    bitField0_ = (bitField0_ & ~0x00000002);
    title_ = getDefaultInstance().getTitle();
  }
  /**
   * <code>optional string title = 2;</code>
   * @param value The bytes for title to set.
   */
  private void setTitleBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000002;
    title_ = value.toStringUtf8();
  }

  public static final int MOTION_FIELD_NUMBER = 3;
  private int motion_;
  /**
   * <code>optional int32 motion = 3;</code>
   * @return Whether the motion field is set.
   */
  @Override
  public boolean hasMotion() {
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  /**
   * <code>optional int32 motion = 3;</code>
   * @return The motion.
   */
  @Override
  public int getMotion() {
    return motion_;
  }
  /**
   * <code>optional int32 motion = 3;</code>
   * @param value The motion to set.
   */
  private void setMotion(int value) {
    // An int needs no null check. Any int32, including 0 and negatives, marks the field as set.
    bitField0_ |= 0x00000004;
    motion_ = value;
  }
  /**
   * <code>optional int32 motion = 3;</code>
   */
  private void clearMotion() {
    bitField0_ = (bitField0_ & ~0x00000004);
    // Resets to 0, which matches what getMotion returns when the field is unset.
    motion_ = 0;
  }

  public static final int NAME_FIELD_NUMBER = 4;
  private String name_;
  /**
   * <code>optional string name = 4;</code>
   * @return Whether the name field is set.
   */
  @Override
  public boolean hasName() {
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  /**
   * <code>optional string name = 4;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    return name_;
  }
  /**
   * <code>optional string name = 4;</code>
   * @return The bytes for name.
   */
  @Override
  public com.google.protobuf.ByteString
      getNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(name_);
  }
  /**
   * <code>optional string name = 4;</code>
   * @param value The name to set.
   */
  private void setName(
      String value) {
    // Same rule as body: null throws before the bit is set.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000008;
    name_ = value;
  }
  /**
   * <code>optional string name = 4;</code>
   */
  private void clearName() {
    bitField0_ = (bitField0_ & ~0x00000008);
    name_ = getDefaultInstance().getName();
  }
  /**
   * <code>optional string name = 4;</code>
   * @param value The bytes for name to set.
   */
  private void setNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000008;
    name_ = value.toStringUtf8();
  }

  public static final int SENSOR_FIELD_NUMBER = 5;
  private int sensor_;
  /**
   * <code>optional int32 sensor = 5;</code>
   * @return Whether the sensor field is set.
   */
  @Override
  public boolean hasSensor() {
    return ((bitField0_ & 0x00000010) == 0x00000010);
  }
  /**
   * <code>optional int32 sensor = 5;</code>
   * @return The sensor.
   */
  @Override
  public int getSensor() {
    return sensor_;
  }
  /**
   * <code>optional int32 sensor = 5;</code>
   * @param value The sensor to set.
   */
  private void setSensor(int value) {
    bitField0_ |= 0x00000010;
    // Same rule as motion: any value, including 0, turns the bit on.
    sensor_ = value;
  }
  /**
   * <code>optional int32 sensor = 5;</code>
   */
  private void clearSensor() {
    bitField0_ = (bitField0_ & ~0x00000010);
    sensor_ = 0;
  }

  public static final int TIME_FIELD_NUMBER = 6;
  private String time_;
  /**
   * <code>optional string time = 6;</code>
   * @return Whether the time field is set.
   */
  @Override
  public boolean hasTime() {
    return ((bitField0_ & 0x00000020) == 0x00000020);
  }
  /**
   * <code>optional string time = 6;</code>
   * @return The time.
   */
  @Override
  public String getTime() {
    return time_;
  }
  /**
   * <code>optional string time = 6;</code>
   * @return The bytes for time.
   */
  @Override
  public com.google.protobuf.ByteString
      getTimeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(time_);
  }
  /**
   * <code>optional string time = 6;</code>
   * @param value The time to set.
   */
  private void setTime(
      String value) {
    // Same rule as body: null throws before the bit is set.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000020;
    time_ = value;
  }
  /**
   * <code>optional string time = 6;</code>
   */
  private void clearTime() {
    bitField0_ = (bitField0_ & ~0x00000020);
    time_ = getDefaultInstance().getTime();
  }
  /**
   * <code>optional string time = 6;</code>
   * @param value The bytes for time to set.
   */
  private void setTimeBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000020;
    time_ = value.toStringUtf8();
  }

  public static final int VLOSS_FIELD_NUMBER = 7;
  private int vloss_;
  /**
   * <code>optional int32 vloss = 7;</code>
   * @return Whether the vloss field is set.
   */
  @Override
  public boolean hasVloss() {
    return ((bitField0_ & 0x00000040) == 0x00000040);
  }
  /**
   * <code>optional int32 vloss = 7;</code>
   * @return The vloss.
   */
  @Override
  public int getVloss() {
    return vloss_;
  }
  /**
   * <code>optional int32 vloss = 7;</code>
   * @param value The vloss to set.
   */
  private void setVloss(int value) {
    bitField0_ |= 0x00000040;
    // Same rule as motion: any value, including 0, turns the bit on.
    vloss_ = value;
  }
  /**
   * <code>optional int32 vloss = 7;</code>
   */
  private void clearVloss() {
    bitField0_ = (bitField0_ & ~0x00000040);
    vloss_ = 0;
  }

  public static final int CHANNEL_FIELD_NUMBER = 8;
  private int channel_;
  /**
   * <code>optional int32 channel = 8;</code>
   * @return Whether the channel field is set.
   */
  @Override
  public boolean hasChannel() {
    return ((bitField0_ & 0x00000080) == 0x00000080);
  }
  /**
   * <code>optional int32 channel = 8;</code>
   * @return The channel.
   */
  @Override
  public int getChannel() {
    return channel_;
  }
  /**
   * <code>optional int32 channel = 8;</code>
   * @param value The channel to set.
   */
  private void setChannel(int value) {
    bitField0_ |= 0x00000080;
    // Same rule as motion: any value, including 0, turns the bit on.
    channel_ = value;
  }
  /**
   * <code>optional int32 channel = 8;</code>
   */
  private void clearChannel() {
    bitField0_ = (bitField0_ & ~0x00000080);
    channel_ = 0;
  }

  public static final int USER_ID_FIELD_NUMBER = 9;
  private int userId_;
  /**
   * <code>optional int32 user_id = 9;</code>
   * @return Whether the userId field is set.
   */
  @Override
  public boolean hasUserId() {
    return ((bitField0_ & 0x00000100) == 0x00000100);
  }
  /**
   * <code>optional int32 user_id = 9;</code>
   * @return The userId.
   */
  @Override
  public int getUserId() {
    return userId_;
  }
  /**
   * <code>optional int32 user_id = 9;</code>
   * @param value The userId to set.
   */
  private void setUserId(int value) {
    bitField0_ |= 0x00000100;
    // Same rule as motion: any value, including 0, turns the bit on.
    userId_ = value;
  }
  /**
   * <code>optional int32 user_id = 9;</code>
   */
  private void clearUserId() {
    bitField0_ = (bitField0_ & ~0x00000100);
    userId_ = 0;
  }

  public static final int USER_NAME_FIELD_NUMBER = 10;
  private String userName_;
  /**
   * <code>optional string user_name = 10;</code>
   * @return Whether the userName field is set.
   */
  @Override
  public boolean hasUserName() {
    return ((bitField0_ & 0x00000200) == 0x00000200);
  }
  /**
   * <code>optional string user_name = 10;</code>
   * @return The userName.
   */
  @Override
  public String getUserName() {
    return userName_;
  }
  /**
   * <code>optional string user_name = 10;</code>
   * @return The bytes for userName.
   */
  @Override
  public com.google.protobuf.ByteString
      getUserNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(userName_);
  }
  /**
   * <code>optional string user_name = 10;</code>
   * @param value The userName to set.
   */
  private void setUserName(
      String value) {
    // Same rule as body: null throws before the bit is set.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000200;
    userName_ = value;
  }
  /**
   * <code>optional string user_name = 10;</code>
   */
  private void clearUserName() {
    bitField0_ = (bitField0_ & ~0x00000200);
    userName_ = getDefaultInstance().getUserName();
  }
  /**
   * <code>optional string user_name = 10;</code>
   * @param value The bytes for userName to set.
   */
  private void setUserNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000200;
    userName_ = value.toStringUtf8();
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field number, each only if its bit is on. getSerializedSize
    // must test the same bits, or its cached size will not match the bytes written here.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(1, getBody());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeString(2, getTitle());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      // An int32 is written as a varint. A negative value is sign-extended to 64 bits and takes 10
      // bytes, so motion = -1 costs 1 tag byte + 10 = 11 bytes.
      output.writeInt32(3, motion_);
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      output.writeString(4, getName());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      output.writeInt32(5, sensor_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      output.writeString(6, getTime());
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      output.writeInt32(7, vloss_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      output.writeInt32(8, channel_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      output.writeInt32(9, userId_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      output.writeString(10, getUserName());
    }
    // Unrecognised fields kept from parsing are written last, so they survive a parse and
    // re-serialise.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. Once computed, it is cached on this instance
    // and returned as is.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // Example: body "hi" costs 1 tag byte + 1 length byte + 2 data bytes = 4. motion = 5 costs 1
    // tag byte + 1 = 2.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeStringSize(1, getBody());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeStringSize(2, getTitle());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      size += CodedOutputStream
        .computeInt32Size(3, motion_);
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      size += CodedOutputStream
        .computeStringSize(4, getName());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      size += CodedOutputStream
        .computeInt32Size(5, sensor_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      size += CodedOutputStream
        .computeStringSize(6, getTime());
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      size += CodedOutputStream
        .computeInt32Size(7, vloss_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      size += CodedOutputStream
        .computeInt32Size(8, channel_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      size += CodedOutputStream
        .computeInt32Size(9, userId_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      size += CodedOutputStream
        .computeStringSize(10, getUserName());
    }
    // Unknown fields must be counted because writeTo emits them too.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every overload parses using DEFAULT_INSTANCE as the prototype. Malformed input raises
    // InvalidProtocolBufferException.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(java.io.InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseDelimitedFrom(java.io.InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Expects a varint length prefix before the message bytes, so several messages can follow one
    // another on one stream.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarm parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // The builder starts with no fields set.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ProtoBufPushAlarmList$PushAlarm prototype) {
    // The builder starts with the prototype's values and presence bits.
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code PushAlarm}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ProtoBufPushAlarmList$PushAlarm, Builder> implements
      ProtoBufPushAlarmList$PushAlarmOrBuilder {
    /**
     * The builder wraps a message instance. Every mutator calls copyOnWrite first, so a message
     * already returned by build() is not changed by later builder calls.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional string body = 1;</code>
     * @return Whether the body field is set.
     */
    @Override
    public boolean hasBody() {
      // Reads go straight to the wrapped instance and make no copy.
      return instance.hasBody();
    }
    /**
     * <code>optional string body = 1;</code>
     * @return The body.
     */
    @Override
    public String getBody() {
      return instance.getBody();
    }
    /**
     * <code>optional string body = 1;</code>
     * @return The bytes for body.
     */
    @Override
    public com.google.protobuf.ByteString
        getBodyBytes() {
      return instance.getBodyBytes();
    }
    /**
     * <code>optional string body = 1;</code>
     * @param value The body to set.
     * @return This builder for chaining.
     */
    public Builder setBody(
        String value) {
      // The copy must come before the write. Otherwise a message built earlier would see the
      // change.
      copyOnWrite();
      // A null value throws here, after the copy, and leaves the builder's body as it was.
      instance.setBody(value);
      return this;
    }
    /**
     * <code>optional string body = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearBody() {
      copyOnWrite();
      instance.clearBody();
      return this;
    }
    /**
     * <code>optional string body = 1;</code>
     * @param value The bytes for body to set.
     * @return This builder for chaining.
     */
    public Builder setBodyBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setBodyBytes(value);
      return this;
    }

    /**
     * <code>optional string title = 2;</code>
     * @return Whether the title field is set.
     */
    @Override
    public boolean hasTitle() {
      return instance.hasTitle();
    }
    /**
     * <code>optional string title = 2;</code>
     * @return The title.
     */
    @Override
    public String getTitle() {
      return instance.getTitle();
    }
    /**
     * <code>optional string title = 2;</code>
     * @return The bytes for title.
     */
    @Override
    public com.google.protobuf.ByteString
        getTitleBytes() {
      return instance.getTitleBytes();
    }
    /**
     * <code>optional string title = 2;</code>
     * @param value The title to set.
     * @return This builder for chaining.
     */
    public Builder setTitle(
        String value) {
      copyOnWrite();
      instance.setTitle(value);
      return this;
    }
    /**
     * <code>optional string title = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearTitle() {
      copyOnWrite();
      instance.clearTitle();
      return this;
    }
    /**
     * <code>optional string title = 2;</code>
     * @param value The bytes for title to set.
     * @return This builder for chaining.
     */
    public Builder setTitleBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTitleBytes(value);
      return this;
    }

    /**
     * <code>optional int32 motion = 3;</code>
     * @return Whether the motion field is set.
     */
    @Override
    public boolean hasMotion() {
      return instance.hasMotion();
    }
    /**
     * <code>optional int32 motion = 3;</code>
     * @return The motion.
     */
    @Override
    public int getMotion() {
      return instance.getMotion();
    }
    /**
     * <code>optional int32 motion = 3;</code>
     * @param value The motion to set.
     * @return This builder for chaining.
     */
    public Builder setMotion(int value) {
      copyOnWrite();
      instance.setMotion(value);
      return this;
    }
    /**
     * <code>optional int32 motion = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearMotion() {
      copyOnWrite();
      instance.clearMotion();
      return this;
    }

    /**
     * <code>optional string name = 4;</code>
     * @return Whether the name field is set.
     */
    @Override
    public boolean hasName() {
      return instance.hasName();
    }
    /**
     * <code>optional string name = 4;</code>
     * @return The name.
     */
    @Override
    public String getName() {
      return instance.getName();
    }
    /**
     * <code>optional string name = 4;</code>
     * @return The bytes for name.
     */
    @Override
    public com.google.protobuf.ByteString
        getNameBytes() {
      return instance.getNameBytes();
    }
    /**
     * <code>optional string name = 4;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    /**
     * <code>optional string name = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      copyOnWrite();
      instance.clearName();
      return this;
    }
    /**
     * <code>optional string name = 4;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setNameBytes(value);
      return this;
    }

    /**
     * <code>optional int32 sensor = 5;</code>
     * @return Whether the sensor field is set.
     */
    @Override
    public boolean hasSensor() {
      return instance.hasSensor();
    }
    /**
     * <code>optional int32 sensor = 5;</code>
     * @return The sensor.
     */
    @Override
    public int getSensor() {
      return instance.getSensor();
    }
    /**
     * <code>optional int32 sensor = 5;</code>
     * @param value The sensor to set.
     * @return This builder for chaining.
     */
    public Builder setSensor(int value) {
      copyOnWrite();
      instance.setSensor(value);
      return this;
    }
    /**
     * <code>optional int32 sensor = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearSensor() {
      copyOnWrite();
      instance.clearSensor();
      return this;
    }

    /**
     * <code>optional string time = 6;</code>
     * @return Whether the time field is set.
     */
    @Override
    public boolean hasTime() {
      return instance.hasTime();
    }
    /**
     * <code>optional string time = 6;</code>
     * @return The time.
     */
    @Override
    public String getTime() {
      return instance.getTime();
    }
    /**
     * <code>optional string time = 6;</code>
     * @return The bytes for time.
     */
    @Override
    public com.google.protobuf.ByteString
        getTimeBytes() {
      return instance.getTimeBytes();
    }
    /**
     * <code>optional string time = 6;</code>
     * @param value The time to set.
     * @return This builder for chaining.
     */
    public Builder setTime(
        String value) {
      copyOnWrite();
      instance.setTime(value);
      return this;
    }
    /**
     * <code>optional string time = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearTime() {
      copyOnWrite();
      instance.clearTime();
      return this;
    }
    /**
     * <code>optional string time = 6;</code>
     * @param value The bytes for time to set.
     * @return This builder for chaining.
     */
    public Builder setTimeBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTimeBytes(value);
      return this;
    }

    /**
     * <code>optional int32 vloss = 7;</code>
     * @return Whether the vloss field is set.
     */
    @Override
    public boolean hasVloss() {
      return instance.hasVloss();
    }
    /**
     * <code>optional int32 vloss = 7;</code>
     * @return The vloss.
     */
    @Override
    public int getVloss() {
      return instance.getVloss();
    }
    /**
     * <code>optional int32 vloss = 7;</code>
     * @param value The vloss to set.
     * @return This builder for chaining.
     */
    public Builder setVloss(int value) {
      copyOnWrite();
      instance.setVloss(value);
      return this;
    }
    /**
     * <code>optional int32 vloss = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearVloss() {
      copyOnWrite();
      instance.clearVloss();
      return this;
    }

    /**
     * <code>optional int32 channel = 8;</code>
     * @return Whether the channel field is set.
     */
    @Override
    public boolean hasChannel() {
      return instance.hasChannel();
    }
    /**
     * <code>optional int32 channel = 8;</code>
     * @return The channel.
     */
    @Override
    public int getChannel() {
      return instance.getChannel();
    }
    /**
     * <code>optional int32 channel = 8;</code>
     * @param value The channel to set.
     * @return This builder for chaining.
     */
    public Builder setChannel(int value) {
      copyOnWrite();
      instance.setChannel(value);
      return this;
    }
    /**
     * <code>optional int32 channel = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearChannel() {
      copyOnWrite();
      instance.clearChannel();
      return this;
    }

    /**
     * <code>optional int32 user_id = 9;</code>
     * @return Whether the userId field is set.
     */
    @Override
    public boolean hasUserId() {
      return instance.hasUserId();
    }
    /**
     * <code>optional int32 user_id = 9;</code>
     * @return The userId.
     */
    @Override
    public int getUserId() {
      return instance.getUserId();
    }
    /**
     * <code>optional int32 user_id = 9;</code>
     * @param value The userId to set.
     * @return This builder for chaining.
     */
    public Builder setUserId(int value) {
      copyOnWrite();
      instance.setUserId(value);
      return this;
    }
    /**
     * <code>optional int32 user_id = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearUserId() {
      copyOnWrite();
      instance.clearUserId();
      return this;
    }

    /**
     * <code>optional string user_name = 10;</code>
     * @return Whether the userName field is set.
     */
    @Override
    public boolean hasUserName() {
      return instance.hasUserName();
    }
    /**
     * <code>optional string user_name = 10;</code>
     * @return The userName.
     */
    @Override
    public String getUserName() {
      return instance.getUserName();
    }
    /**
     * <code>optional string user_name = 10;</code>
     * @return The bytes for userName.
     */
    @Override
    public com.google.protobuf.ByteString
        getUserNameBytes() {
      return instance.getUserNameBytes();
    }
    /**
     * <code>optional string user_name = 10;</code>
     * @param value The userName to set.
     * @return This builder for chaining.
     */
    public Builder setUserName(
        String value) {
      copyOnWrite();
      instance.setUserName(value);
      return this;
    }
    /**
     * <code>optional string user_name = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearUserName() {
      copyOnWrite();
      instance.clearUserName();
      return this;
    }
    /**
     * <code>optional string user_name = 10;</code>
     * @param value The bytes for userName to set.
     * @return This builder for chaining.
     */
    public Builder setUserNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setUserNameBytes(value);
      return this;
    }
  }
  /**
   * Single entry point the protobuf runtime uses for creating, merging, parsing and parser lookup.
   * A method with no case throws UnsupportedOperationException.
   */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ProtoBufPushAlarmList$PushAlarm();
      }
      case IS_INITIALIZED: {
        // Every field is optional, so there is nothing to check. A non-null result marks the
        // message as initialized.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // The fields are Strings and ints, so there is nothing to freeze.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        // The visitor decides each field from both sides' presence bits and values. For a merge, a
        // field set in other replaces this message's value.
        Visitor visitor = (Visitor) arg0;
        ProtoBufPushAlarmList$PushAlarm other = (ProtoBufPushAlarmList$PushAlarm) arg1;
        body_ = visitor.visitString(
            hasBody(), body_,
            other.hasBody(), other.body_);
        title_ = visitor.visitString(
            hasTitle(), title_,
            other.hasTitle(), other.title_);
        motion_ = visitor.visitInt(
            hasMotion(), motion_,
            other.hasMotion(), other.motion_);
        name_ = visitor.visitString(
            hasName(), name_,
            other.hasName(), other.name_);
        sensor_ = visitor.visitInt(
            hasSensor(), sensor_,
            other.hasSensor(), other.sensor_);
        time_ = visitor.visitString(
            hasTime(), time_,
            other.hasTime(), other.time_);
        vloss_ = visitor.visitInt(
            hasVloss(), vloss_,
            other.hasVloss(), other.vloss_);
        channel_ = visitor.visitInt(
            hasChannel(), channel_,
            other.hasChannel(), other.channel_);
        userId_ = visitor.visitInt(
            hasUserId(), userId_,
            other.hasUserId(), other.userId_);
        userName_ = visitor.visitString(
            hasUserName(), userName_,
            other.hasUserName(), other.userName_);
        // Presence bits are combined only when merging, so a field set on either side reports as
        // set afterwards. Other visitors leave the bits alone.
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            // A tag is the field number shifted left 3 bits, OR the wire type. So 10 = (1<<3)|2 is
            // body as a length-delimited string, 24 = (3<<3)|0 is motion as a varint, and 82 =
            // (10<<3)|2 is user_name.
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 means the input has ended.
              case 0:
                done = true;
                break;
              case 10: {
                String s = input.readString();
                bitField0_ |= 0x00000001;
                // A field that occurs more than once overwrites its earlier value, so the last one
                // in the stream wins. The same holds for every field below.
                body_ = s;
                break;
              }
              case 18: {
                String s = input.readString();
                bitField0_ |= 0x00000002;
                title_ = s;
                break;
              }
              case 24: {
                bitField0_ |= 0x00000004;
                motion_ = input.readInt32();
                break;
              }
              case 34: {
                String s = input.readString();
                bitField0_ |= 0x00000008;
                name_ = s;
                break;
              }
              case 40: {
                bitField0_ |= 0x00000010;
                sensor_ = input.readInt32();
                break;
              }
              case 50: {
                String s = input.readString();
                bitField0_ |= 0x00000020;
                time_ = s;
                break;
              }
              case 56: {
                bitField0_ |= 0x00000040;
                vloss_ = input.readInt32();
                break;
              }
              case 64: {
                bitField0_ |= 0x00000080;
                channel_ = input.readInt32();
                break;
              }
              case 72: {
                bitField0_ |= 0x00000100;
                userId_ = input.readInt32();
                break;
              }
              case 82: {
                String s = input.readString();
                bitField0_ |= 0x00000200;
                userName_ = s;
                break;
              }
              default: {
                // Any other tag is kept as an unknown field. A false result stops the loop; it is
                // returned for an end-group tag.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partly filled message is attached, so the caller can see what was read before the
          // error.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // Plain I/O errors are wrapped the same way, so callers see one exception type.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // A successful merge falls through to here and returns DEFAULT_INSTANCE. The parsed data
        // is in this object, not in the return value.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The parser is created lazily, at most once. The volatile field is read first, then
        // checked again under the class lock, so callers that race on first use share one
        // instance.
        com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarm> parser = PARSER;
        if (parser == null) {
          synchronized (ProtoBufPushAlarmList$PushAlarm.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ProtoBufPushAlarmList$PushAlarm>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // 1 means "known to be initialized", since no field is required.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final ProtoBufPushAlarmList$PushAlarm DEFAULT_INSTANCE;
  static {
    // The default instance has no fields set and is frozen. It backs getDefaultInstance, the clear
    // methods' reset values, the builders and every parse.
    DEFAULT_INSTANCE = new ProtoBufPushAlarmList$PushAlarm();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static ProtoBufPushAlarmList$PushAlarm getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarm> PARSER;

  public static com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarm> parser() {
    // Goes through GET_PARSER, so the shared parser is created on first use.
    return DEFAULT_INSTANCE.getParserForType();
  }
}

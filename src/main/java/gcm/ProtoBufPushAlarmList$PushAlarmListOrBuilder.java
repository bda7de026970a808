package gcm;

import java.util.List;

/**
 * Read access shared by the list message and its builder. Indexes run from 0 to count-1.
 */
public interface ProtoBufPushAlarmList$PushAlarmListOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  List<ProtoBufPushAlarmList$PushAlarm> 
      getPushAlarmList();
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  ProtoBufPushAlarmList$PushAlarm getPushAlarm(int index);
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  int getPushAlarmCount();
}

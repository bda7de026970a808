/*
 * Stores push alarms as length-delimited protobuf messages in PushAlarmList.pb under the app's
 * files directory. saveAlarm appends one message per call, loadAlarmList reads them back in order
 * into one list, and deleteAlarmList removes the file so later saves start a new list.
 */
package gcm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PushAlarmStorage {


    public static void saveAlarm(Context c, ProtoBufPushAlarmList$PushAlarm pushAlarm) {
        // Append mode keeps earlier alarms, and each write carries a length prefix so the reader
        // can split the stream.
        try (FileOutputStream fos = new FileOutputStream(c.getFilesDir().getAbsolutePath() + "/PushAlarmList.pb",true)) {
            pushAlarm.writeDelimitedTo(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteAlarmList (Context c) {
        File file =new File(c.getFilesDir().getAbsolutePath() + "/PushAlarmList.pb");
        return file.delete();
    }

    public static ProtoBufPushAlarmList$PushAlarmList loadAlarmList(Context c) {
        ProtoBufPushAlarmList$PushAlarmList.Builder pushAlarmListBuilder = ProtoBufPushAlarmList$PushAlarmList.newBuilder();
        try (FileInputStream fis = new FileInputStream(c.getFilesDir().getAbsolutePath() + "/PushAlarmList.pb")) {
            ProtoBufPushAlarmList$PushAlarm pushAlarm;
            do {
                pushAlarm = ProtoBufPushAlarmList$PushAlarm.parseDelimitedFrom(fis);
                // parseDelimitedFrom returns null at end of stream, which ends the loop; a missing
                // file gives an empty list.
                if (pushAlarm == null)
                    break;
                pushAlarmListBuilder.addPushAlarm(pushAlarm);
            } while (true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pushAlarmListBuilder.build();
    }
}

package common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the stored DVR list, a file beside PushAlarmList.pb in the app's files folder.
 */
public class DvrInfoLoader {
    private final Context context;
    public ProtoBufDVRInfo.DVRListInfo.Builder dvrList = ProtoBufDVRInfo.DVRListInfo.newBuilder();

    public DvrInfoLoader(Context context) {
        this.context = context;
    }

    private String path() {
        return context.getFilesDir().getAbsolutePath() + "/DvrList.pb";
    }

    /**
     * A missing or unreadable file gives an empty list.
     */
    public void load() {
        dvrList = ProtoBufDVRInfo.DVRListInfo.newBuilder();
        try (FileInputStream fis = new FileInputStream(path())) {
            dvrList.mergeFrom(fis);
        } catch (FileNotFoundException e) {
            // no list stored yet
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try (FileOutputStream fos = new FileOutputStream(path())) {
            dvrList.build().writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

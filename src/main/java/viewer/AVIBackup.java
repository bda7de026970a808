/*
 * Names and opens AVI backup files for a native recorder, whose start overloads take either a file
 * path or an open descriptor. getFileDescriptor and getMp4FileDescriptor create MediaStore entries
 * under Movies/<app label>/Backup/<dvrName> and hand back a raw writable descriptor. getFilePath
 * builds a plain path under the external storage root. getFileName supplies the shared
 * timestamp-and-priority name in both cases. The two /proc helpers turn a descriptor number back
 * into a path for code that needs one.
 */
package viewer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIBackup {

    static {
        // Loaded once when the class is initialised, so the native methods below are bound before
        // any instance can call them.
        System.loadLibrary("Jni_AVIBackup");
    }

    public native void start(String fileName);

    public native void start(int fd);

    public native void stop();

    public native boolean isRecording();

    public native void writeFrame(byte[] frameData);

    /**
     * Last folder segment in both storage layouts, so backups from different recorders land in
     * separate folders.
     */
    private String _dvrName;

    private Context mContext = null;

    public AVIBackup(Context context, String dvrName) {
        mContext = context;
        _dvrName = dvrName;
    }

    /**
     * Reads the /proc/<pid>/fd/<fd> symbolic link to learn what the descriptor points at. Returns
     * null when readlink fails, since the exception is only printed.
     */
    public String FileDescriptor2Name(int fd) {
        final int pid = Os.getpid();
        String fd_file_name = null;
        try {
            fd_file_name = Os.readlink("/proc/" + pid + "/fd/" + fd);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
        return fd_file_name;
    }

    /**
     * Builds a /proc path that reopens the same open file through the descriptor without resolving
     * its real location. No system call is made, so an invalid fd still yields a path.
     */
    public String FileDescriptorPath(int fd) {
        int pid = Os.getpid();
        String fd_file_path = "/proc/" + pid + "/fd/" + fd;
        return fd_file_path;
    }

    /**
     * Example: priority 2 with a timestamp in seconds gives yyyyMMdd_HHmmss_03.avi. The suffix is
     * priority + 1, padded to two digits.
     */
    private String getFileName(long lastTimeStamp, int priority) {
        Calendar cal = Calendar.getInstance();
        // The caller's timestamp is in seconds, while Calendar expects milliseconds.
        cal.setTimeInMillis(lastTimeStamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Formatting in UTC makes the name depend only on the timestamp and not on the device's
        // time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String strCurDateTime = sdf.format(cal.getTime());
        Log.v("AVIBackup", "strFileName " + strCurDateTime);
        String strFileName = strCurDateTime + String.format("_%02d.avi", priority + 1);
        return strFileName;
    }

    /**
     * Inserts a video row with the display name and relative path, then opens it for writing
     * through the content resolver. The app label is resolved from the manifest label resource so
     * the folder follows the app's display name.
     */
    public int getFileDescriptor(long lastTimeStamp, int priority)  {
        final int labelRes = mContext.getApplicationInfo().labelRes;
        final String app_name = mContext.getString(labelRes);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/avi");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(lastTimeStamp,priority));
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_MOVIES + File.separator + app_name + File.separator + "Backup"+File.separator+_dvrName);
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "w", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // detachFd passes ownership of the descriptor to the caller, so whoever receives the int
        // must close it.
        return pfd.detachFd();
    }

    /**
     * Legacy counterpart of getFileDescriptor that creates the folder chain on demand and returns
     * an absolute path. The mkdirs result is not checked.
     */
    @SuppressLint("DefaultLocale")
    public String getFilePath(long lastTimeStamp, int priority) {
        final int labelRes = mContext.getApplicationInfo().labelRes;
        final String app_name = mContext.getString(labelRes);
        File recordFolder = Environment.getExternalStorageDirectory();
        File recordFile = new File(recordFolder, app_name+File.separator+"Backup"+File.separator+_dvrName);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }

        String strFilePath = recordFile.getAbsolutePath() + File.separator + getFileName(lastTimeStamp,priority);
        return strFilePath;
    }

    /**
     * Same MediaStore insert as getFileDescriptor, but for the converted MP4 in the same
     * Backup/<dvrName> folder.
     */
    public int getMp4FileDescriptor(String fileName)  {
        final int labelRes = mContext.getApplicationInfo().labelRes;
        final String app_name = mContext.getString(labelRes);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // replace swaps every occurrence of the text avi in the name, so a name ending in _01.avi
        // ends in _01.mp4.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName.replace("avi","mp4"));
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_MOVIES + File.separator + app_name + File.separator + "Backup"+File.separator+_dvrName);
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "w", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return pfd.detachFd();
    }
}

/*
 * Drives the backup flow against the test DVR of DvrRule. It goes from live view for the entry
 * Office to the backup dialog, then the backup request the DVR logs, the recorded AVI in the media
 * store, and its conversion by BackupFileConvertService into an MP4 beside it. The helpers read
 * times off the dialog buttons and turn them into the log line the DVR writes, so each test checks
 * the request by waiting for that line. The last test feeds the converter directly to show that
 * queued conversions run one at a time.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dam.cctv.viewer.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viewer.BackupFileConvertService;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Relative media-store path the backup files are expected under; Office is the entry name
     * openBackup connects to.
     */
    private static final String FOLDER = "Movies/DVR Viewer/Backup/Office/";
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    /** Live view, then the backup dialog of the (hidden) backup button. */
    private Dialog openBackup() {
        // Channel 0 of the Office entry; the wait makes sure the DVR's channel data has arrived
        // before the backup dialog is opened.
        DisplayActivity activity = dvrRule.open(display(entry("Office", dvrRule.port, USER, PASSWORD), 0));
        waitFor("the channel names", () -> text(activity, 39031).equals("Parking"));
        activity.findViewById(R.id.btn_backup_port).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the backup the dialog shows; returns the DVR's log line for it. */
    private static String startBackup(Dialog dialog, int channel) {
        // Built from the times shown before the click, so the test knows which request line to
        // wait for.
        String line = "BACKUP 2 ch=" + channel + " start=" + dvrSeconds(dialog, R.id.btn_start_time)
                + " end=" + dvrSeconds(dialog, R.id.btn_end_time);
        // the live frames that came in while the dialogs were used show first, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_backup_start).performClick();
        return line;
    }

    /** DVR seconds (its wall clock written as UTC) of the time a button shows. */
    private static long dvrSeconds(Dialog dialog, int button) {
        // Parsing in UTC turns the shown digits straight into seconds with no local offset: 1970 -
        // 01 - 01  00 : 01 : 00 gives 60.
        SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd  HH : mm : ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(((TextView) dialog.findViewById(button)).getText().toString()).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the date of a backup time two days back in its date-time dialog, closed with OK or Cancel. */
    private static void twoDaysBack(Dialog backup, int button, int close) {
        backup.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.datePicker);
        // Only the picker is changed; the button that closes the dialog decides whether the change
        // reaches the backup dialog.
        picker.updateDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth() - 2);
        dialog.findViewById(close).performClick();
    }

    private void waitForToast(int text) {
        waitFor("toast " + app.getString(text), () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private File video(String name) {
        // Matches relative path plus display name against FOLDER and name, and returns the path in
        // the DATA column, or null when no row matches.
        try (Cursor cursor = app.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if ((FOLDER + name).equals(cursor.getString(cursor.getColumnIndex(MediaColumns.RELATIVE_PATH))
                        + cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME)))) {
                    return new File(cursor.getString(cursor.getColumnIndex(MediaColumns.DATA)));
                }
            }
        }
        return null;
    }

    /** The texts of the "saved" notifications. */
    private List<String> saved() {
        List<String> texts = new ArrayList<>();
        // Only notifications titled with str_saved count; their text is the file name.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> app.getString(R.string.str_saved).equals(n.extras.getString("android.title")))
                .forEach(n -> texts.add(n.extras.getString("android.text")));
        return texts;
    }

    @Test
    public void backupRecordsTheChannelAndConvertsTheFile() throws Exception {
        Dialog dialog = openBackup();
        DisplayActivity activity = dvrRule.controller.get();
        ((Spinner) dialog.findViewById(R.id.spinner_channel)).setSelection(1);
        String line = startBackup(dialog, 1);
        long start = dvrSeconds(dialog, R.id.btn_start_time);
        // The dialog's default range is 60 seconds long.
        assertTrue(line.endsWith(" end=" + (start + 60)));
        waitForLog(dvrRule.dvr, line);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BackupMenuLayout).getVisibility());
        ProgressBar progress = activity.findViewById(R.id.BackupProgress);
        waitFor("backup progress", () -> progress.getProgress() > 0);
        waitForToast(R.string.str_backup_completed);
        // Two live requests ending this way means live video was asked for again after the backup.
        waitFor("live again",
                () -> dvrRule.dvr.log().stream().filter(l -> l.endsWith(" vch=0xffff ach=0x0")).count() >= 2);
        assertTrue(progress.getProgress() >= 90);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The name is the start time in UTC digits plus _02 for this channel; a start of 60 gives
        // 19700101_000100_02.
        String name = format.format(start * 1000) + "_02";
        File avi = video(name + ".avi");
        // channel 1 from its first I-picture on, an I-picture each recorded second
        ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(avi.toPath()));
        long second = start;
        while (records.hasRemaining() && second < start + 60) {
            byte[] record = new byte[records.getInt()];
            records.get(record);
            if (record.length > 800 && (record[2] & 1) != 0) {
                assertEquals(1, record[0]);
                assertEquals(second++, ByteBuffer.wrap(record, 4, 4).getInt());
            }
        }
        // Exactly one such record for each second of the 60-second range.
        assertEquals(start + 60, second);

        // The activity hands the AVI and MP4 paths to the converter, which the test then starts
        // itself.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(avi.getCanonicalPath(), intent.getStringExtra("Backup_input_file_name"));
        File mp4 = video(name + ".mp4");
        assertEquals(mp4.getCanonicalPath(), intent.getStringExtra("Backup_output_file_name"));
        ServiceController<BackupFileConvertService> service =
                Robolectric.buildService(BackupFileConvertService.class, intent).create().startCommand(0, 1);
        // While it runs, the foreground notice names the output file.
        assertEquals(name + ".mp4", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));
        waitFor("the saved notice", () -> saved().contains(name + ".mp4"));
        assertArrayEquals(Files.readAllBytes(avi.toPath()), Files.readAllBytes(mp4.toPath()));
        waitFor("the service stopping", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backupChecksTheRangeThenTheDvrAnswersNoData() throws Exception {
        Dialog dialog = openBackup();
        // An end two days back lies before the start, so the dialog refuses with a toast and stays
        // open.
        twoDaysBack(dialog, R.id.btn_end_time, R.id.btn_ok);
        dialog.findViewById(R.id.btn_backup_start).performClick();
        waitForToast(R.string.str_backup_time_error);
        assertTrue(dialog.isShowing());
        // a start moved back and then cancelled stays after the end
        twoDaysBack(dialog, R.id.btn_start_time, R.id.btn_cancel);
        // Clicking start again must leave the dialog open, since the range is still reversed.
        dialog.findViewById(R.id.btn_backup_start).performClick();
        assertTrue(dialog.isShowing());

        // Now both ends lie two days back, the range is valid again, and the DVR answers the
        // request with no data.
        twoDaysBack(dialog, R.id.btn_start_time, R.id.btn_ok);
        waitForLog(dvrRule.dvr, startBackup(dialog, 0));
        waitForToast(R.string.str_backup_error);
        // After the failure the viewer asks for live video again and shows the live menu, and no
        // conversion is started.
        waitForLog(dvrRule.dvr, "LIVE 3 vch=0xffff ach=0x0");
        assertEquals(View.VISIBLE, dvrRule.controller.get().findViewById(R.id.liveMenuLayout).getVisibility());
        assertNull(shadowOf(dvrRule.controller.get()).getNextStartedService());
    }

    @Test
    public void conversionsRunOneAtATimeInQueueOrder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        // the first input is a pipe: its conversion lasts until the test closes it
        File first = new File(dir, "first.avi"), second = new File(dir, "second.avi");
        dir.mkdirs();
        // mkfifo makes a named pipe, so the service's read of the first input blocks until the
        // test writes to it and closes it.
        assertEquals(0, new ProcessBuilder("mkfifo", first.getPath()).start().waitFor());
        byte[] firstBytes = new byte[1000], secondBytes = new byte[2000];
        Arrays.fill(firstBytes, (byte) 1);
        Arrays.fill(secondBytes, (byte) 2);
        Files.write(second.toPath(), secondBytes);
        ServiceController<BackupFileConvertService> service =
                Robolectric.buildService(BackupFileConvertService.class, convert(first)).create().startCommand(0, 1);
        // The second conversion is queued with start id 2 while the first still waits on the pipe.
        service.withIntent(convert(second)).startCommand(0, 2);
        Thread.sleep(500);
        // Checked before the pipe is written but asserted after, so a failing check never leaves
        // the service blocked on the pipe.
        boolean secondEarly = new File(dir, "second.mp4").exists();
        try (RandomAccessFile pipe = new RandomAccessFile(first, "rw")) {
            pipe.write(firstBytes);
        }
        assertFalse("the second converted during the first", secondEarly);

        // one main-looper task at a time, so that each notice is seen as it comes
        List<String> order = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops at two notices or after 20 seconds, sleeping only when the looper has nothing to
        // run.
        for (long end = System.currentTimeMillis() + 20000; order.size() < 2 && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            saved().stream().filter(text -> !order.contains(text)).forEach(order::add);
        }
        assertEquals(Arrays.asList("first.mp4", "second.mp4"), order);
        assertArrayEquals(firstBytes, Files.readAllBytes(new File(dir, "first.mp4").toPath()));
        assertArrayEquals(secondBytes, Files.readAllBytes(new File(dir, "second.mp4").toPath()));
        waitFor("the service stopping", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    private Intent convert(File avi) {
        // The output path swaps .avi for .mp4, the same pairing the backup flow hands over.
        return new Intent(app, BackupFileConvertService.class).putExtra("Backup_input_file_name", avi.getPath())
                .putExtra("Backup_output_file_name", avi.getPath().replace(".avi", ".mp4"))
                .putExtra("Backup_Codec_type", 0);
    }
}

/*
 * Drives DisplayActivity's playback mode under Robolectric against the DVR served by DvrRule, and
 * checks both the request lines the DVR logs and what the screen shows. Each test enters through
 * open(), which waits for the channel names before any step. search() fills the time dialog and
 * starts playback. click() presses a control and then waits for the logged PB_CONTROL line and for
 * the speed label. Times are compared as DVR seconds, which is local wall-clock time written as
 * UTC: dvrSeconds computes them and shownSeconds reads them back from the on-screen clock.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.dam.cctv.viewer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Every PLAYBACK and LIVE line in these tests ends with this suffix, so each expected line
     * pins the vch and ach fields as well as the command.
     */
    private static final String ALL = " vch=0xffff ach=0x0";
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    private DisplayActivity open(Intent intent) {
        DisplayActivity activity = dvrRule.open(intent);
        // Until this text appears, later clicks could race the connection; the waiting happens
        // here rather than in each test.
        waitFor("the channel names", () -> text(activity, 39031).equals("Parking"));
        return activity;
    }

    /**
     * Clears milliseconds because the dialog and the DVR work in whole seconds; for example
     * ago(Calendar.MINUTE, 61) is exactly 61 minutes before now, truncated to the second.
     */
    private static Calendar ago(int field, int amount) {
        Calendar time = Calendar.getInstance();
        time.add(field, -amount);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** DVR seconds (its wall clock written as UTC) of a time. */
    private static long dvrSeconds(Calendar time) {
        // Shifts the instant by the default zone's offset at that moment, daylight saving
        // included. For example, in a UTC+9 zone the instant 03:00:05 UTC yields the seconds of
        // 12:00:05 UTC.
        return (time.getTimeInMillis() + TimeZone.getDefault().getOffset(time.getTimeInMillis())) / 1000;
    }

    private static long shownSeconds(DisplayActivity activity) {
        // The zone is forced to UTC so the parsed value lines up with dvrSeconds. The pattern's
        // spaces must match the label exactly, or parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd  HH : mm : ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text(activity, R.id.text_time)).getTime() / 1000;
        } catch (ParseException e) {
            // An unparsable label gives -1, which fails every later comparison without throwing,
            // so waitFor simply keeps polling.
            return -1;
        }
    }

    private static void search(DisplayActivity activity, int button, Calendar time) {
        activity.findViewById(button).performClick();
        // Relies on the button click opening its dialog synchronously, so the latest dialog is the
        // search dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) dialog.findViewById(R.id.picker_hour)).setValue(time.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) dialog.findViewById(R.id.picker_min)).setValue(time.get(Calendar.MINUTE));
        ((NumberPicker) dialog.findViewById(R.id.picker_sec)).setValue(time.get(Calendar.SECOND));
        // This sends the PLAYBACK request that callers wait for with waitForLog.
        dialog.findViewById(R.id.btn_search_play).performClick();
    }

    /** A playback button; the DVR answers the command with its new mode, shown as the speed. */
    private void click(DisplayActivity activity, int button, String command, String speed) {
        activity.findViewById(button).performClick();
        // Both waits are needed: the log shows the command left, and the label shows the reply was
        // applied.
        waitForLog(dvrRule.dvr, "PB_CONTROL 2 " + command);
        waitFor("speed label " + speed, () -> text(activity, R.id.text_pb_speed).equals(speed));
    }

    private static boolean shown(DisplayActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playbackFollowsTheControlsAndReturnsToLive() {
        Calendar listTime = ago(Calendar.HOUR_OF_DAY, 2);
        DisplayActivity activity =
                open(display(entry("Office", dvrRule.port, USER, PASSWORD), 0).putExtra("pbTime", listTime));
        // Checked without waiting, because by the time open() returns, the pbTime extra has
        // already produced the first request at exactly that second.
        assertTrue(dvrRule.dvr.log().contains("PLAYBACK 1 start=" + dvrSeconds(listTime) + ALL + " skip=false"));
        // Entering with pbTime must show the playback menu straight away.
        assertTrue(shown(activity, R.id.playbackMenuLayout));

        Calendar time = ago(Calendar.MINUTE, 61);
        long start = dvrSeconds(time);
        search(activity, R.id.btn_top_search_port, time);
        waitForLog(dvrRule.dvr, "PLAYBACK 2 start=" + start + ALL + " skip=false");
        // Up to 10 seconds past start is accepted, because playback may already have advanced the
        // clock before a poll reads it.
        waitFor("the searched time shown",
                () -> shownSeconds(activity) >= start && shownSeconds(activity) < start + 10);

        // The same button sends different commands by mode: btn_pause_opt2 gives CMD_FASTER while
        // playing and CMD_STEP_FORWARD while paused. btn_pause_opt1 gives CMD_STEP_REVERSE while
        // paused and CMD_SLOWER during forward play.
        click(activity, R.id.btn_pause_opt2, "CMD_FASTER mode=0x1", "+2X");
        click(activity, R.id.btn_pause, "CMD_PAUSE mode=0x30", "Pause");
        click(activity, R.id.btn_pause_opt2, "CMD_STEP_FORWARD mode=0x33", "Step>>");
        click(activity, R.id.btn_pause_opt1, "CMD_STEP_REVERSE mode=0x34", "<<Step");
        click(activity, R.id.btn_rplayback, "CMD_REVERSE mode=0x10", "-1X");
        // Takes the clock right after reverse is confirmed, so the wait below proves that time
        // really runs backwards.
        long reversedAt = shownSeconds(activity);
        waitFor("the time going back", () -> shownSeconds(activity) < reversedAt);
        click(activity, R.id.btn_playback, "CMD_FORWARD mode=0x0", "+1X");
        click(activity, R.id.btn_pause_opt1, "CMD_SLOWER mode=0x22", "+1/2X");

        // In playback, the disconnect button is relabelled Live, and pressing it stops the
        // playback stream before the live request.
        assertEquals(activity.getString(R.string.str_live), text(activity, R.id.btn_disconnect_port));
        activity.findViewById(R.id.btn_disconnect_port).performClick();
        waitForLog(dvrRule.dvr, "LIVE 3" + ALL);
        assertTrue(dvrRule.dvr.log().contains("STREAM_STOP 2"));
        assertTrue(shown(activity, R.id.liveMenuLayout));
        assertFalse(shown(activity, R.id.playbackMenuLayout));
    }

    @Test
    public void searchWithoutRecordingsShowsNoDataAndLiveAgain() {
        // Without pbTime the activity opens live. Two days back is a time for which this test
        // expects the DVR to report no recordings.
        DisplayActivity activity = open(display(entry("Office", dvrRule.port, USER, PASSWORD), 0));
        Calendar time = ago(Calendar.DAY_OF_MONTH, 2);
        search(activity, R.id.btn_search, time);
        waitForLog(dvrRule.dvr, "PLAYBACK 2 start=" + dvrSeconds(time) + ALL + " skip=false");
        String noData = activity.getString(R.string.str_err_nodata);
        // The no-data toast must appear, and then the activity must fall back to a LIVE request on
        // its own.
        waitFor("toast " + noData, () -> noData.equals(ShadowToast.getTextOfLatestToast()));
        waitForLog(dvrRule.dvr, "LIVE 3" + ALL);
        assertTrue(shown(activity, R.id.liveMenuLayout));
        assertFalse(shown(activity, R.id.playbackMenuLayout));
    }
}

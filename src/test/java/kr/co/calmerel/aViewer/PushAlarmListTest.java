/*
 * Checks PushAlarmListActivity, which lists the alarms stored when pushes arrive, and the playback
 * that DisplayActivity starts when a row or an alarm intent is opened. Pushes are made with
 * PushTest.push, store and time, so entries and intents are built the same way as in the push
 * tests. A tapped row produces an intent that DvrRule opens against its DVR. The tests then wait
 * for the PLAYBACK request and for the CHANGE_STREAM_CHANNEL that follows it. The list shows the
 * newest alarm first and is reloaded by the refresh menu item.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.PushTest.push;
import static kr.co.calmerel.aViewer.PushTest.store;
import static kr.co.calmerel.aViewer.PushTest.time;
import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dam.cctv.viewer.R;

import gcm.ProtoBufPushAlarmList$PushAlarm;
import gcm.PushAlarmStorage;

import java.io.File;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Truncated to whole seconds, because time() formats at second precision and playback() must
     * compute from the same value.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    /** The DVR's playback request for an alarm at that time: five seconds before, local time as UTC. */
    private static String playback(long millis, String masks) {
        // Shifts to local wall-clock time and steps back five seconds. For example, at UTC+9 an
        // alarm at 03:00:05 UTC yields the seconds of 12:00:00 UTC.
        return "start=" + ((millis + TimeZone.getDefault().getOffset(millis)) / 1000 - 5) + " vch=" + masks + " skip=false";
    }

    private static String rowTitle(ListView view, int row) {
        // getChildAt counts from the first visible row, so callers use it only while the list is
        // scrolled to the top and laid out.
        return ((TextView) view.getChildAt(row).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void alarmListShowsNewestFirstAndOpensThePlayback() throws Exception {
        // Two entries are stored, so the lookup by name must pick Office, the entry on the rule's
        // port.
        store(entry("Parking lot", 1, USER, PASSWORD), entry("Office", dvrRule.port, USER, PASSWORD));
        push("name", "Office", "time", time(now - 120000), "motion", "1", "sensor", "0");
        push("name", "Office", "time", time(now - 60000), "motion", "0", "sensor", "2");
        PushAlarmListActivity list = Robolectric.buildActivity(PushAlarmListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listview);
        // Lets the main looper run so the adapter has loaded its rows before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.getCount());
        // The sensor push is a minute newer, so it comes first.
        assertEquals("[Office] Sensor alarm. ", rowTitle(view, 0));
        assertEquals("[Office] Motion detected. ", rowTitle(view, 1));

        view.performItemClick(view.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        dvrRule.open(intent);
        // Sensor "2" alone makes playback use mask 0x2 for both vch and ach. The channel change
        // then keeps only that channel on screen.
        waitForLog(dvrRule.dvr, playback(now - 60000, "0x2 ach=0x2"));
        waitForLog(dvrRule.dvr, "CHANGE_STREAM_CHANNEL 1 vch=0x2 ach=0x2");   // channel 2 alone on the screen
    }

    @Test
    public void aListOpenedEmptyShowsTheAlarmAfterRefresh() throws Exception {
        store(entry("Office", dvrRule.port, USER, PASSWORD));
        ConnectionList launcher = Robolectric.buildActivity(ConnectionList.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_push_alarm_list);
        PushAlarmListActivity list = Robolectric.buildActivity(PushAlarmListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        push("name", "Office", "time", time(now - 60000), "motion", "2");
        // The list was empty when opened; only refresh makes the later push appear.
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = list.findViewById(R.id.listview);
        assertEquals(1, view.getCount());
        assertEquals("[Office] Motion detected. ", rowTitle(view, 0));

        list.findViewById(R.id.btn_top).performClick();
        // With one row, pressing top must leave the list at position 0.
        assertEquals(0, view.getFirstVisiblePosition());
        view.performItemClick(view.getChildAt(0), 0, 0);
        dvrRule.open(shadowOf(list).getNextStartedActivity());
        waitForLog(dvrRule.dvr, playback(now - 60000, "0x2 ach=0x2"));
        waitForLog(dvrRule.dvr, "CHANGE_STREAM_CHANNEL 1 vch=0x2 ach=0x2");
    }

    @Test
    public void anAlarmPlaysItsOneChannelElseAllChannels() throws Exception {
        store(entry("Office", dvrRule.port, USER, PASSWORD));
        // Columns are motion, sensor, expected PLAYBACK masks and expected CHANGE_STREAM_CHANNEL
        // masks. One bit between them (8 alone, or 4 with 4) plays that channel; more than one bit
        // (1 with 2, or 3) plays all and then shows 0xf.
        String[][] alarms = {{"8", "0", "0x8 ach=0x8", "0x8 ach=0x8"}, {"4", "4", "0x4 ach=0x4", "0x4 ach=0x4"},
            {"1", "2", "0xffff ach=0x0", "0xf ach=0x0"}, {"3", "0", "0xffff ach=0x0", "0xf ach=0x0"}};
        for (int i = 0; i < alarms.length; i++) {
            long at = now - 60000 * (i + 1);
            Intent intent = new Intent(app, DisplayActivity.class).putExtra("name", "Office").putExtra("time", time(at))
                    .putExtra("motion", alarms[i][0]).putExtra("sensor", alarms[i][1]);
            // The first alarm starts the activity; later ones reach the running activity through
            // newIntent. The CHANGE_STREAM_CHANNEL number rises by one per alarm.
            if (dvrRule.controller == null) {
                dvrRule.open(intent);
            } else {
                dvrRule.controller.newIntent(intent);
            }
            waitForLog(dvrRule.dvr, playback(at, alarms[i][2]));
            waitForLog(dvrRule.dvr, "CHANGE_STREAM_CHANNEL " + (i + 1) + " vch=" + alarms[i][3]);
        }
    }

    @Test
    public void refreshDeleteAndTopActOnTheList() throws Exception {
        store(entry("Office", dvrRule.port, USER, PASSWORD));
        // Thirty alarms are saved directly, one second apart starting an hour ago, so the push at
        // now is the newest of 31 and lands in row 0.
        for (int i = 0; i < 30; i++) {
            PushAlarmStorage.saveAlarm(app, ProtoBufPushAlarmList$PushAlarm.newBuilder().setName("Office")
                    .setTitle("Alarm " + i).setBody("").setTime(time(now - 3600000 + i * 1000)).build());
        }
        PushAlarmListActivity list = Robolectric.buildActivity(PushAlarmListActivity.class).setup().get();
        Menu menu = shadowOf(list).getOptionsMenu();
        ListView view = list.findViewById(R.id.listview);
        push("name", "Office", "time", time(now), "sensor", "1");
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, view.getCount());
        assertEquals("[Office] Sensor alarm. ", rowTitle(view, 0));

        // Scrolls to the last row so that pressing top has a real effect to undo.
        view.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getFirstVisiblePosition() > 0);
        list.findViewById(R.id.btn_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getFirstVisiblePosition());

        File file = new File(app.getFilesDir(), "PushAlarmList.pb");
        // Cancel comes first. Because the asserts run before each press, the second pass proves
        // cancel kept all 31 rows and the file. Confirm then empties the list and deletes the
        // file.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            menu.performIdentifierAction(R.id.menu_delete, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete all push alarms?", shadowOf(dialog).getMessage().toString());
            assertEquals(31, view.getCount());
            assertTrue(file.exists());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, view.getCount());
        assertFalse(file.exists());
    }
}

/*
 * Exercises DisplayActivity's PTZ and relay controls against the DVR from DvrRule, asserting on
 * its logged PTZF, RELAY and SET_CONF lines and on its relay and configuration state. open()
 * connects with a chosen user and optional relay names, then waits for the initial vch=0xf request
 * on whichever DVR is passed in. PTZ tests first call showChannelOne, since PTZ is refused while
 * several channels are shown. count() and hold() take log counts before and after a step, because
 * lines from earlier steps of the same test stay in the log. A second DVR started for the guest
 * user is stopped in tearDown.
 */
package kr.co.calmerel.aViewer;

import static config.EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_30SEC;
import static config.EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_5SEC;
import static config.EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_60SEC;
import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.idle;
import static kr.co.calmerel.aViewer.Steps.touch;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dam.cctv.viewer.R;

import dvr.DvrStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viewer.GLDisplayView;

@RunWith(RobolectricTestRunner.class)
public class PtzRelayTest {
    @Rule
    public final DvrRule dvrRule = new DvrRule();
    /**
     * Only the keep-time test assigns this; it stays null otherwise, which tearDown checks.
     */
    private DvrStandIn guestDvr;

    @After
    public void tearDown() {
        if (guestDvr != null) {
            guestDvr.stop();
        }
    }

    private DisplayActivity open(DvrStandIn standIn, int port, String user, String... relayNames) {
        // Relay names go into the entry's relay name list; with no names given, the dialog falls
        // back to its own labels.
        DisplayActivity activity = dvrRule.open(display(entry("Office", port, user, PASSWORD)
                .toBuilder().addAllRelayName(Arrays.asList(relayNames)).build(), 0));
        // Waits on the given DVR's log rather than dvrRule.dvr, so the same helper serves the
        // guest DVR.
        waitForLog(standIn, "vch=0xf ach=0x0");
        return activity;
    }

    private void showChannelOne(DisplayActivity activity) {
        // Double-taps the centre of tile 1's display rectangle. The wait matches "vch=0x2 " with
        // its trailing space, so a longer mask that begins with 0x2 cannot satisfy it.
        Rect tile = ((GLDisplayView) activity.findViewById(R.id.surfaceView)).getDisplayRect(1);
        Steps.doubleTap(activity.findViewById(R.id.surfaceView), tile.centerX(), tile.centerY());
        waitFor("channel 1 alone", () -> dvrRule.dvr.log().stream().anyMatch(l -> l.contains("vch=0x2 ")));
    }

    private static Spinner keepTime(Dialog dialog) {
        return dialog.findViewById(R.id.spinner_relayTime);
    }

    private long count(String part) {
        // Used as a before/after baseline, since matching lines from earlier steps are never
        // removed.
        return dvrRule.dvr.log().stream().filter(line -> line.contains(part)).count();
    }

    private void hold(View view, String command) {
        // The stop count is taken before pressing, so a stop left by an earlier hold cannot
        // satisfy the final wait.
        long stops = count("cmd=CMD_STOP");
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, and the up comes 100 ms later. The command must be logged
        // before release, or the release could arrive first.
        touch(view, t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        waitForLog(dvrRule.dvr, command);
        touch(view, t, 100, MotionEvent.ACTION_UP, 5, 5);
        waitFor("stop after " + command, () -> count("cmd=CMD_STOP") > stops);
    }

    @Test
    public void heldArrowMovesTheShownChannelUntilReleased() throws Exception {
        DisplayActivity activity = open(dvrRule.dvr, dvrRule.port, USER);
        View left = activity.findViewById(R.id.ptzleft);
        activity.findViewById(R.id.btn_ptz).performClick();
        // With all channels on screen, the PTZ button only shows an error toast, and the arrows
        // stay hidden.
        assertEquals(activity.getString(R.string.str_err_ptzmode), ShadowToast.getTextOfLatestToast());
        assertFalse(left.isShown());

        showChannelOne(activity);
        activity.findViewById(R.id.btn_ptz).performClick();
        assertTrue(left.isShown() && activity.findViewById(R.id.ptzMenuLayout).isShown());

        long t = SystemClock.uptimeMillis();
        touch(left, t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding must repeat the move; at least two identical lines show the command is resent
        // while the arrow is down.
        waitFor("a repeated move", () -> count("PTZF ch=1 cmd=CMD_LEFT speed=0 preset=0") >= 2);
        touch(left, t, 1200, MotionEvent.ACTION_UP, 5, 5);
        waitForLog(dvrRule.dvr, "PTZF ch=1 cmd=CMD_STOP speed=0 preset=0");
        // The 300 ms idle lets any repeat already in flight land before the baseline. Then 1200 ms
        // more must bring no new CMD_LEFT.
        idle(300);
        long moves = count("cmd=CMD_LEFT");
        idle(1200);
        assertEquals("no move after release", moves, count("cmd=CMD_LEFT"));

        // a second arrow held at once takes over from the first, and a cancelled touch stops too
        View right = activity.findViewById(R.id.ptzright);
        // Baseline for the cancel case, taken after the earlier release's stop.
        long stops = count("cmd=CMD_STOP");
        t = SystemClock.uptimeMillis();
        touch(left, t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        // Left is never released here. The test expects right to take over, so that cancelling
        // right alone ends all movement.
        touch(right, t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        waitForLog(dvrRule.dvr, "PTZF ch=1 cmd=CMD_RIGHT speed=0 preset=0");
        touch(right, t, 600, MotionEvent.ACTION_CANCEL, 5, 5);
        waitFor("stop after cancel", () -> count("cmd=CMD_STOP") > stops);
        idle(300);
        long turns = count("cmd=CMD_LEFT") + count("cmd=CMD_RIGHT");
        idle(1200);
        assertEquals("no move after cancel", turns, count("cmd=CMD_LEFT") + count("cmd=CMD_RIGHT"));
    }

    @Test
    public void presetsSpeedAndLensDialogsSendTheirCommands() throws Exception {
        DisplayActivity activity = open(dvrRule.dvr, dvrRule.port, USER);
        showChannelOne(activity);
        activity.findViewById(R.id.btn_ptz).performClick();

        activity.findViewById(R.id.btn_preset).performClick();
        AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
        // Row 4 is labelled "Preset 5", while preset=4 is logged: labels are one-based and the
        // preset numbers sent are the row positions.
        assertEquals("Preset 5", presets.getListView().getItemAtPosition(4).toString());
        shadowOf(presets).clickOnItem(4);
        // The positive button stores the preset (CMD_PRESET_SET); the neutral button in the
        // reopened dialog moves to it (CMD_PRESET_GO).
        presets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForLog(dvrRule.dvr, "PTZF ch=1 cmd=CMD_PRESET_SET speed=0 preset=4");
        // the chosen row stays selected for the next dialog
        activity.findViewById(R.id.btn_preset).performClick();
        presets = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, presets.getListView().getCheckedItemPosition());
        presets.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForLog(dvrRule.dvr, "PTZF ch=1 cmd=CMD_PRESET_GO speed=0 preset=4");

        activity.findViewById(R.id.btn_speed).performClick();
        AlertDialog speeds = ShadowAlertDialog.getLatestAlertDialog();
        // The speed dialog starts at row 0. Choosing row 2 makes every later move carry speed=2,
        // including the lens commands below.
        assertEquals(0, speeds.getListView().getCheckedItemPosition());
        shadowOf(speeds).clickOnItem(2);
        speeds.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Holding an arrow while the speed dialog is still open could interfere with the press, so
        // the test waits for it to close.
        waitFor("the speed dialog closed", () -> !speeds.isShowing());
        hold(activity.findViewById(R.id.ptzup), "PTZF ch=1 cmd=CMD_UP speed=2 preset=0");

        // buttons and commands are parallel arrays: each lens dialog's first and second buttons
        // map to the pair at the same index.
        int[] buttons = {R.id.btn_zoom, R.id.btn_focus, R.id.btn_iris};
        String[][] commands = {{"ZOOM_IN", "ZOOM_OUT"}, {"FOCUS_NEAR", "FOCUS_FAR"}, {"IRIS_OPEN", "IRIS_CLOSE"}};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Dialog lens = ShadowDialog.getLatestDialog();
            hold(lens.findViewById(R.id.btn_ptz_first), "cmd=CMD_" + commands[i][0] + " speed=2 preset=0");
            hold(lens.findViewById(R.id.btn_ptz_second), "cmd=CMD_" + commands[i][1] + " speed=2 preset=0");
            lens.dismiss();
        }
    }

    @Test
    public void relayDialogSwitchesTheDvrRelays() throws Exception {
        DisplayActivity activity = open(dvrRule.dvr, dvrRule.port, USER, "Gate", "Light");
        activity.findViewById(R.id.btn_relay_control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner relays = dialog.findViewById(R.id.spinner_relay);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < relays.getCount(); i++) {
            names.add(relays.getItemAtPosition(i));
        }
        // Names passed to open fill the first rows and the rest get numbered labels. The spinner
        // always has four rows here.
        assertEquals(Arrays.asList("Gate", "Light", "Relay 3", "Relay 4"), names);

        // Spinner positions are the relay indices that relayOn takes, so selecting 2 and pressing
        // on switches relay 2.
        relays.setSelection(2);
        dialog.findViewById(R.id.btn_on_rc1).performClick();
        waitFor("relay 2 on", () -> dvrRule.dvr.relayOn(2));
        dialog.findViewById(R.id.btn_off_rc1).performClick();
        waitFor("relay 2 off", () -> !dvrRule.dvr.relayOn(2));
        relays.setSelection(0);
        dialog.findViewById(R.id.btn_on_rc1).performClick();
        relays.setSelection(3);
        dialog.findViewById(R.id.btn_on_rc1).performClick();
        waitFor("relays 0 and 3 on", () -> dvrRule.dvr.relayOn(0) && dvrRule.dvr.relayOn(3));
        // All-off sends one OFF line for each of the four relays, including relays 1 and 2 that
        // are already off; hence offs + 4.
        long offs = count(" OFF");
        dialog.findViewById(R.id.btn_all_off).performClick();
        waitFor("all four relays off",
                () -> count(" OFF") == offs + 4 && !dvrRule.dvr.relayOn(0) && !dvrRule.dvr.relayOn(3));
    }

    @Test
    public void autoTurnsTheRelayOffAfterTheChosenTimeUnlessSwitchedOnByHand() throws Exception {
        DisplayActivity activity = open(dvrRule.dvr, dvrRule.port, USER);
        activity.findViewById(R.id.btn_relay_control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton auto = dialog.findViewById(R.id.btn_auto_rc1);
        ((Spinner) dialog.findViewById(R.id.spinner_relay)).setSelection(1);
        dialog.findViewById(R.id.btn_off_60).performClick();
        dialog.findViewById(R.id.btn_off_1).performClick();
        // The off-time buttons act as one choice: pressing btn_off_1 unchecks btn_off_60.
        assertFalse(((ToggleButton) dialog.findViewById(R.id.btn_off_60)).isChecked());

        // Taken before the auto press, so elapsed covers the whole wait from ON to OFF. 950 ms is
        // the lower bound asserted below.
        long start = System.currentTimeMillis();
        auto.performClick();
        assertTrue(auto.isChecked());
        waitForLog(dvrRule.dvr, "RELAY 1 ON");
        waitForLog(dvrRule.dvr, "RELAY 1 OFF");
        long elapsed = System.currentTimeMillis() - start;
        assertTrue("off after " + elapsed + " ms", elapsed >= 950 && !dvrRule.dvr.relayOn(1));
        // The auto toggle clears itself once the timed OFF has been sent.
        waitFor("auto released", () -> !auto.isChecked());

        auto.performClick();
        // A manual on while auto is running unchecks auto, and the idle below shows no timed OFF
        // follows.
        dialog.findViewById(R.id.btn_on_rc1).performClick();
        assertFalse(auto.isChecked());
        waitFor("relay 1 on", () -> dvrRule.dvr.relayOn(1));
        idle(1800);
        assertTrue("a manual on cancels the auto-off", dvrRule.dvr.relayOn(1));

        long offs = count("RELAY 1 OFF");
        auto.performClick();
        // The test expects the second press, 600 ms later, to restart the timer rather than stop
        // it. That is why elapsed is measured from the second press and must still reach 950 ms.
        Thread.sleep(600);
        long again = System.currentTimeMillis();
        auto.performClick();
        waitFor("auto-off", () -> count("RELAY 1 OFF") > offs);
        elapsed = System.currentTimeMillis() - again;
        assertTrue("a second auto press restarts the wait: off after " + elapsed + " ms", elapsed >= 950);
    }

    @Test
    public void keepTimeIsShownAndSavedForTheAdminOnly() throws Exception {
        DisplayActivity activity = open(dvrRule.dvr, dvrRule.port, USER);
        activity.findViewById(R.id.btn_relay_control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Spinner positions equal the KeepTime enum numbers; the DVR's configuration starts at
        // KEEP_TIME_5SEC.
        assertEquals(KEEP_TIME_5SEC.getNumber(), keepTime(dialog).getSelectedItemPosition());
        dialog.findViewById(R.id.btn_ok).performClick();

        activity.findViewById(R.id.btn_relay_control).performClick();
        dialog = ShadowDialog.getLatestDialog();
        keepTime(dialog).setSelection(KEEP_TIME_30SEC.getNumber());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        waitForLog(dvrRule.dvr, "SET_CONF keep_time=KEEP_TIME_30SEC");
        assertEquals(KEEP_TIME_30SEC, dvrRule.dvr.conf().getEvent().getRelay().getKeepTime());

        activity.findViewById(R.id.btn_relay_control).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(KEEP_TIME_30SEC.getNumber(), keepTime(dialog).getSelectedItemPosition());
        // Only one SET_CONF overall: the first OK with the value unchanged, and reopening the
        // dialog, send nothing.
        assertEquals("an unchanged keep time is not saved", 1, count("SET_CONF"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Disconnects from the admin DVR before the guest session is opened.
        activity.findViewById(R.id.btn_disconnect_port).performClick();

        guestDvr = new DvrStandIn("guest", PASSWORD);
        // start returns the port that open connects to, with "guest" as the login user.
        DisplayActivity guest = open(guestDvr, guestDvr.start(0), "guest");
        guest.findViewById(R.id.btn_relay_control).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // For this user the keep-time label and spinner are gone. Even so, a selection made on the
        // hidden spinner followed by OK must not send SET_CONF.
        assertEquals(View.GONE, dialog.findViewById(R.id.textView_relayTime).getVisibility());
        assertEquals(View.GONE, keepTime(dialog).getVisibility());
        keepTime(dialog).setSelection(KEEP_TIME_60SEC.getNumber());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Gives a wrongly sent SET_CONF time to reach the log before the negative check.
        idle(800);
        assertFalse(guestDvr.log().stream().anyMatch(line -> line.startsWith("SET_CONF")));
        assertEquals(KEEP_TIME_5SEC, guestDvr.conf().getEvent().getRelay().getKeepTime());
    }
}

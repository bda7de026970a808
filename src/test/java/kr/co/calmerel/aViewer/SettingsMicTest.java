/*
 * Robolectric tests that run the viewer against the local DVR server held by dvrRule and check
 * what the settings dialog, the relay control, the stream type choice and the mic button change on
 * both sides. Each test stores a DVR entry with DvrInfoLoader, opens DisplayActivity and waits for
 * channel 0's label, then drives the screen through clicks, touches and dialogs. Results are read
 * back from the DVR (its log, the running stream's main or sub size, received mic bytes), from the
 * views, from the saved list and from the activity result. Audio the app plays is counted through
 * a ShadowAudioTrack listener added before each test and removed after it.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.idle;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dam.cctv.viewer.R;

import common.DvrInfoLoader;
import common.ProtoBufDVRInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import viewer.GLDisplayView;
import viewer.ProtoBufSettings;
import viewer.ViewerSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsMicTest {
    /**
     * View id of channel 0's on-screen label; the tests read channel n's label at OSD_TEXT + n, so
     * channel 3 is OSD_TEXT + 3.
     */
    private static final int OSD_TEXT = 39030;

    /**
     * Total bytes the app wrote to any AudioTrack; JUnit makes a new test instance per method, so
     * each test starts at zero.
     */
    private final AtomicLong audioBytes = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio =
            (track, data, format) -> audioBytes.addAndGet(data.length);
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    @Before
    public void setUp() {
        // The listener is added through a static method, so tearDown removes it again to keep one
        // test's listener out of the next.
        ShadowAudioTrack.addAudioDataListener(audio);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audio);
    }

    /** Stores the entry as the list's first, with its relay names. */
    private ProtoBufDVRInfo.DVRInfo store(String... relayNames) {
        // The entry points at dvrRule.port with the shared credentials, and the given names become
        // its relay names; with none stored the viewer shows defaults, as the first test's "Relay
        // 2" to "Relay 4" show. save() makes the entry visible to ConnectionList and to fresh
        // loaders.
        DvrInfoLoader loader = new DvrInfoLoader(RuntimeEnvironment.getApplication());
        loader.dvrList.addDvrinfo(entry("Office", dvrRule.port, USER, PASSWORD).toBuilder()
                .addAllRelayName(Arrays.asList(relayNames)));
        loader.save();
        return loader.dvrList.getDvrinfo(0);
    }

    private DisplayActivity launch(Intent intent) {
        // Blocks until channel 0's label reads "Front door", the DVR's first channel name, so
        // every caller starts with live frames and labels already shown.
        DisplayActivity activity = dvrRule.open(intent);
        waitFor("live frames", () -> text(activity, OSD_TEXT).equals("Front door"));
        return activity;
    }

    private static Dialog click(Activity activity, int button) {
        // The returned dialog is Robolectric's latest shown one, so it is the dialog this click
        // opened only if the click opened one.
        activity.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static boolean checked(Dialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    private static List<String> items(int count, IntFunction<Object> item) {
        // Turns positions 0 to count - 1 into strings, so an EditText's Editable or a spinner item
        // compares equal to a plain String list.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(item.apply(i).toString());
        }
        return names;
    }

    private static List<String> relayFields(Dialog settings) {
        // One EditText per relay name, in order; their count follows the stored names (five in the
        // last test), not only the DVR's four relays.
        LinearLayout layout = settings.findViewById(R.id.layout_relay_names);
        return items(layout.getChildCount(), i -> ((EditText) layout.getChildAt(i)).getText());
    }

    private static List<String> relaySpinner(Dialog relays) {
        // Closed first so the relay dialog does not stay open for the rest of the test; the
        // spinner is then read from the dismissed dialog's views.
        relays.dismiss();
        Spinner spinner = relays.findViewById(R.id.spinner_relay);
        return items(spinner.getCount(), spinner::getItemAtPosition);
    }

    /** The client id of the DVR's latest live stream, from its log. */
    private int lastLive() {
        // Every live request is logged as "LIVE <id> vch=... ach=..."; the last such line's second
        // word is the id, e.g. "LIVE 3 vch=..." gives 3. With no live line yet get() throws, which
        // launch avoids by waiting for frames first.
        return Integer.parseInt(dvrRule.dvr.log().stream().filter(line -> line.startsWith("LIVE "))
                .reduce((first, last) -> last).get().split(" ")[1]);
    }

    private static void doubleTapTile(DisplayActivity activity, int channel) {
        // Taps the centre of the channel's tile in GLDisplayView coordinates; the tests use it to
        // go from the grid to one channel and back to the grid.
        GLDisplayView view = activity.findViewById(R.id.surfaceView);
        Rect tile = view.getDisplayRect(channel);
        Steps.doubleTap(view, tile.centerX(), tile.centerY());
    }

    private static void press(View button) {
        // A down and an up 50 ms apart at (5, 5) inside the button, sent as touch events rather
        // than performClick so the button's touch handling sees a real press.
        long t = SystemClock.uptimeMillis();
        Steps.touch(button, t, 0, MotionEvent.ACTION_DOWN, 5, 5);
        Steps.touch(button, t, 50, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void settingsShowWhatIsStoredAndChangeTheLiveView() {
        // Main stream is set before launch so the first live request asks for it, as checked right
        // after the launch.
        ViewerSettings.setStreamType(RuntimeEnvironment.getApplication(), ProtoBufSettings.StreamType.STREAM_MAIN);
        // One relay name stored; the settings show it followed by the defaults for the DVR's other
        // three relays.
        store("Gate");
        // Goes through the connection list as a user would: select the stored row, press connect,
        // and start DisplayActivity with the intent it built, which is kept to hand the result
        // back later.
        ConnectionList list = Robolectric.buildActivity(ConnectionList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_dvr);
        waitFor("the stored DVR listed", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewById(R.id.btn_dvr_connect).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        DisplayActivity activity = launch(started);
        assertTrue(dvrRule.dvr.mainStream(lastLive()));
        // One channel alone: 1 << 3 gives the masks 0x8 the DVR logs for channel 3's video and
        // audio, and more than 3200 played bytes show its audio reaches the speaker while audio is
        // still on.
        doubleTapTile(activity, 3);
        waitForLog(dvrRule.dvr, "vch=0x8 ach=0x8");
        waitFor("channel 3 audio played", () -> audioBytes.get() > 3200);
        waitFor("channel 3 label", () -> text(activity, OSD_TEXT + 3).equals("Storage"));
        GLDisplayView view = activity.findViewById(R.id.surfaceView);
        // Before the change a tile is not 4:3, so the equality checked after OK is caused by the
        // new aspect; e.g. a width of 400 needs a height of 400 / 4 * 3 = 300.
        assertNotEquals(view.getDisplayRect(3).width() / 4 * 3, view.getDisplayRect(3).height());
        // The live id before OK; changing only display settings must leave this stream running.
        int lives = lastLive();

        Dialog settings = click(activity, R.id.btn_settings);
        assertEquals(Arrays.asList("Gate", "Relay 2", "Relay 3", "Relay 4"), relayFields(settings));
        // Audio and OSD start checked (after one click each they read unchecked), so these clicks
        // turn both off; the next two pick the 4:3 aspect and skip playback.
        settings.findViewById(R.id.check_audio).performClick();
        settings.findViewById(R.id.check_osd).performClick();
        settings.findViewById(R.id.radio_aspect_4_3).performClick();
        settings.findViewById(R.id.radio_pb_skip).performClick();
        // Only the first and fourth relays are renamed; the others keep their default names.
        LinearLayout fields = settings.findViewById(R.id.layout_relay_names);
        ((EditText) fields.getChildAt(0)).setText("Back gate");
        ((EditText) fields.getChildAt(3)).setText("Siren");
        settings.findViewById(R.id.btn_ok).performClick();

        List<String> renamed = Arrays.asList("Back gate", "Relay 2", "Relay 3", "Siren");
        // Checked right after OK, with no wait: the tile sizes change synchronously, not with the
        // next frame.
        assertEquals(view.getDisplayRect(3).width() / 4 * 3, view.getDisplayRect(3).height());
        waitFor("a channel 3 frame on the new grid",
                () -> activity.findViewById(34661 + 3).getVisibility() == View.VISIBLE);
        // text() also returns "" for a missing view, so this passes whether the label is emptied
        // or removed.
        assertEquals("", text(activity, OSD_TEXT + 3));
        // The first 300 ms let audio already on its way finish; a full second with no growth then
        // shows playback stopped.
        idle(300);
        long played = audioBytes.get();
        idle(1000);
        assertEquals("no audio after audio off", played, audioBytes.get());
        assertEquals("same stream type: no restart", lives, lastLive());
        // Hands DisplayActivity's result to ConnectionList as the system would when the activity
        // finishes; the freshly loaded list below shows the renamed relays were saved.
        shadowOf(list).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        DvrInfoLoader loader = new DvrInfoLoader(activity);
        loader.load();
        assertEquals(renamed, loader.dvrList.getDvrinfo(0).getRelayNameList());
        // The relay control shows the new names as well.
        assertEquals(renamed, relaySpinner(click(activity, R.id.btn_relay_control)));

        // Reopened, the dialog shows what is stored: main stream from before, and the choices and
        // names made above.
        settings = click(activity, R.id.btn_settings);
        assertTrue(checked(settings, R.id.radio_stream_main) && checked(settings, R.id.radio_aspect_4_3)
                && checked(settings, R.id.radio_pb_skip));
        assertFalse(checked(settings, R.id.check_audio) || checked(settings, R.id.check_osd));
        assertEquals(renamed, relayFields(settings));
        // Only a stream type change restarts live: a new LIVE id appears, and that stream is not
        // the main one.
        settings.findViewById(R.id.radio_stream_sub).performClick();
        settings.findViewById(R.id.btn_ok).performClick();
        waitFor("live restarted", () -> lastLive() != lives);
        assertFalse(dvrRule.dvr.mainStream(lastLive()));
        idle(1000); // the restarted stream hands its first frame over before playback replaces it

        // Playback from an hour ago, within the DVR's last day of recordings, with all 16 channel
        // bits (65535 is 0xffff); audio off gives ach=0x0 and the skip choice gives skip=true in
        // the DVR's log.
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        activity.startPlayback(hourAgo, 65535);
        waitForLog(dvrRule.dvr, "vch=0xffff ach=0x0 skip=true");
    }

    @Test
    public void micSendsAudioUntilPressedAgainOrEndedByTheDvr() {
        // Granted up front so the first press starts talking without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DisplayActivity activity = launch(display(store(), 0));
        Button mic = activity.findViewById(R.id.btn_mic_port);
        // The mic button's normal text colour; it turns red while talking.
        int normal = ContextCompat.getColor(activity, R.color.text_bn_color);
        assertEquals(normal, mic.getCurrentTextColor());

        press(mic);
        assertEquals(Color.RED, mic.getCurrentTextColor());
        // More than 1600 bytes received by the DVR shows the microphone is being streamed.
        waitFor("mic audio at the DVR", () -> dvrRule.dvr.micBytes() > 1600);
        press(mic);
        assertEquals(normal, mic.getCurrentTextColor());
        // The DVR logs "MIC <n> bytes" when a talk connection ends, so after this its count is
        // final, and 500 ms without growth shows nothing more is sent.
        waitForLog(dvrRule.dvr, " bytes");
        long sent = dvrRule.dvr.micBytes();
        idle(500);
        assertEquals(sent, dvrRule.dvr.micBytes());

        press(mic);
        assertEquals(Color.RED, mic.getCurrentTextColor());
        // Counted from the first talk's total, so any growth comes from the second talk.
        waitFor("second talk at the DVR", () -> dvrRule.dvr.micBytes() > sent);
        // The DVR closes the talk connection from its side; the app must notice and restore the
        // colour without a press.
        dvrRule.dvr.endTalk();
        waitFor("mic colour restored", () -> mic.getCurrentTextColor() == normal);
    }

    @Test
    public void micStartsOnlyOnceTheRecordPermissionIsGranted() {
        DisplayActivity activity = launch(display(store(), 0));
        Button mic = activity.findViewById(R.id.btn_mic_port);
        // Without the permission the press asks for RECORD_AUDIO instead of talking.
        press(mic);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Robolectric does not answer the request on its own, so the result is delivered by hand;
        // denied leaves the mic off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotEquals(Color.RED, mic.getCurrentTextColor());

        // Still not granted, so the second press asks again; granted starts talking at once.
        press(mic);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Color.RED, mic.getCurrentTextColor());
        waitFor("mic audio at the DVR", () -> dvrRule.dvr.micBytes() > 0);
        // Ends the talk so the mic connection closes within the test.
        press(mic);
    }

    @Test
    public void autoStreamIsSubOnTheGridAndMainOnOneChannel() {
        // Auto stream: the DVR's sub size on the grid, main on a single channel.
        ViewerSettings.setStreamType(RuntimeEnvironment.getApplication(), ProtoBufSettings.StreamType.STREAM_AUTO);
        DisplayActivity activity = launch(display(store(), 0));
        int live = lastLive();
        assertFalse(dvrRule.dvr.mainStream(live));
        // The size switches on the same live stream: the id stays the same, as the last assertion
        // checks, so no restart happens.
        doubleTapTile(activity, 1);
        waitFor("main stream on one channel", () -> dvrRule.dvr.mainStream(live));
        doubleTapTile(activity, 0);
        waitFor("sub stream on the grid", () -> !dvrRule.dvr.mainStream(live));
        assertEquals(live, lastLive());
    }

    @Test
    public void relayNamesBeyondTheDvrsRelaysStayInSettingsOnly() throws Exception {
        // Five names for a DVR that reports four relays.
        DisplayActivity activity = launch(display(store("A", "B", "C", "D", "E"), 0));
        List<String> stored = Arrays.asList("A", "B", "C", "D", "E");
        // The relay control lists only as many names as the DVR has relays, the first four.
        assertEquals(stored.subList(0, 4), relaySpinner(click(activity, R.id.btn_relay_control)));
        Dialog settings = click(activity, R.id.btn_settings);
        assertEquals(stored, relayFields(settings));
        settings.findViewById(R.id.btn_ok).performClick();
        // After OK the result intent's "dvrList" extra still holds all five names, so the fifth is
        // kept in settings.
        assertEquals(stored, ProtoBufDVRInfo.DVRListInfo.parseFrom(shadowOf(activity).getResultIntent()
                .getByteArrayExtra("dvrList")).getDvrinfo(0).getRelayNameList());
    }
}

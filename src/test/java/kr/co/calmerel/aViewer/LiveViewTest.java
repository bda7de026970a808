/*
 * Runs DisplayActivity against the local DVR and checks live view both through the screen and
 * through the DVR's log. The log's lines end with the requested video and audio channel masks
 * (vch, ach) or with STREAM_STOP. The waits poll until the expected tile text or log line appears.
 * The tests cover tile names, video-loss icons and the clock, login and connection errors, layout,
 * fling and double-tap changes of the streamed channels, a close by the system, a back press
 * racing a new stream, and a bare HttpConnect disconnected on its own thread.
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
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cgi.CgiRequest;

import com.dam.cctv.viewer.R;

import common.CgiRequestBuilder;
import common.ProtoBufDVRInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viewer.GLDisplayView;
import viewer.HttpConnect;
import viewer.ViewerSettings;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Tile i's name text has id OSD_TEXT + i, so tile 1 shows Parking.
     */
    private static final int OSD_TEXT = 39030;
    /**
     * Likewise, VIDEO_LOSS + i is the video-loss icon of tile i.
     */
    private static final int VIDEO_LOSS = 34661;

    @Rule
    public final DvrRule dvrRule = new DvrRule();

    private DisplayActivity open(String password) {
        return dvrRule.open(display(entry("Office", dvrRule.port, USER, password), 0));
    }

    @Test
    public void liveShowsTheDvrChannelsVideoLossAndTime() throws Exception {
        DisplayActivity activity = open(PASSWORD);
        waitFor("channel names on the tiles", () -> text(activity, OSD_TEXT).equals("Front door")
                && text(activity, OSD_TEXT + 1).equals("Parking"));
        waitFor("the video-loss icon of channel 3",
                () -> activity.findViewById(VIDEO_LOSS + 3).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(VIDEO_LOSS).getVisibility());
        waitFor("the DVR time", () -> !text(activity, R.id.text_time).isEmpty());
        SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd  HH : mm : ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        long shown = format.parse(text(activity, R.id.text_time)).getTime();
        // The screen shows the DVR's local wall clock; parsing it as UTC and adding the local
        // offset to now lines the two up, so with a +9 h offset the shown value must be now plus
        // nine hours, within 5 s.
        assertTrue("DVR wall clock shown", Math.abs(now + TimeZone.getDefault().getOffset(now) - shown) < 5000);
        // four channels: the grid is 2x2 and the DVR streams channels 0-3
        waitForLog(dvrRule.dvr, "vch=0xf ach=0x0");

        activity.findViewById(R.id.btn_disconnect_port).performClick();
        assertTrue(activity.isFinishing());
        // The disconnect button must also make the DVR log that the stream stopped.
        waitForLog(dvrRule.dvr, "STREAM_STOP 1");
    }

    @Test
    public void dvrErrorsShowTheirMessageAndCloseTheScreen() throws Exception {
        DisplayActivity activity = open("wrong");
        waitFor("the screen to close", activity::isFinishing);
        assertEquals(activity.getString(R.string.str_err_password_miss), ShadowToast.getTextOfLatestToast());

        // With the DVR stopped, the same entry cannot connect at all.
        dvrRule.dvr.stop();
        DisplayActivity stopped = open(PASSWORD);
        waitFor("the screen to close", stopped::isFinishing);
        assertEquals(activity.getString(R.string.str_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutsDoubleTapAndFlingChangeTheStreamedChannels() {
        DisplayActivity activity = open(PASSWORD);
        waitForLog(dvrRule.dvr, "vch=0xf ach=0x0");
        AtomicInteger audioBytes = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, which happens only once a channel with audio
        // is streamed.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));

        activity.findViewById(R.id.btn_display).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_layout_9).performClick();
        // Nine tiles ask for nine channels, mask 0x1ff, with no audio.
        waitForLog(dvrRule.dvr, "vch=0x1ff ach=0x0");
        activity.findViewById(R.id.btn_display).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_layout_1).performClick();
        // A single tile streams channel 0 together with its audio.
        waitForLog(dvrRule.dvr, "vch=0x1 ach=0x1");
        waitFor("audio of the single channel at the AudioTrack", () -> audioBytes.get() > 0);

        GLDisplayView surface = activity.findViewById(R.id.surfaceView);
        // A fling from 300 to 20 moves on to the next channel, mask 0x2.
        Steps.fling(surface, 300, 20, 100);
        waitForLog(dvrRule.dvr, "vch=0x2 ach=0x2");
        Steps.fling(surface, 20, 300, 100);
        // The first single-channel request already logged one matching line, so the return to
        // channel 0 makes two.
        waitFor("channel 0 again", () -> count("vch=0x1 ach=0x1") == 2);

        activity.findViewById(R.id.btn_display).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_layout_4).performClick();
        waitFor("the 2x2 grid again", () -> count("vch=0xf ach=0x0") == 2);
        // a 2x2 grid of a 4-channel DVR has no other page
        Steps.fling(surface, 300, 20, 100);
        Rect channel2 = surface.getDisplayRect(2);
        // Double-tapping tile 2 opens that channel alone, mask 0x4.
        Steps.doubleTap(surface, channel2.centerX(), channel2.centerY());
        waitForLog(dvrRule.dvr, "vch=0x4 ach=0x4");
        Steps.doubleTap(surface, 10, 10);
        // This is the third grid request: the first open, the layout change, and now the double
        // tap back.
        waitFor("the grid after the double tap", () -> count("vch=0xf ach=0x0") == 3);
    }

    @Test
    public void aScreenThatTheSystemEndsStopsItsStream() {
        DisplayActivity activity = open(PASSWORD);
        waitFor("channel names on the tiles", () -> text(activity, OSD_TEXT).equals("Front door"));
        // Ending the activity through its lifecycle, without a back press, must still stop the
        // stream; controller is cleared so the rule does not press back on a destroyed activity.
        dvrRule.controller.pause().stop().destroy();
        dvrRule.controller = null;
        waitForLog(dvrRule.dvr, "STREAM_STOP 1");
    }

    @Test
    public void backAtOnceDropsTheChannelCountOfTheClosedStream() throws Exception {
        DisplayActivity activity = open(PASSWORD);
        waitFor("channel names on the tiles", () -> text(activity, OSD_TEXT).equals("Front door"));
        activity.startLive(ViewerSettings.getStreamType(activity));
        // The test thread sleeps without idling the main looper, so the new stream's message waits
        // in the queue and is handled only after the back press below.
        Thread.sleep(1500);   // the new stream's channel count waits on the main looper
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStreamDisconnectedWithoutKillEndsQuietly() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread, the connection's included, so none passes
        // unseen; finally restores the old handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            List<Integer> messages = new CopyOnWriteArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    messages.add(message.what);
                }
            };
            ProtoBufDVRInfo.DVRInfo dvr = entry("Office", dvrRule.port, USER, PASSWORD);
            // Builds the same live request the screen would send for channels 0-3.
            String query = CgiRequestBuilder.build(dvr, CgiRequest.Mode.MODE_LIVE,
                    CgiRequest.User.newBuilder().setName(USER).setPassword(PASSWORD).build(),
                    CgiRequest.Live.newBuilder().setVchmask(0xf).build());
            HttpConnect connection = new HttpConnect(RuntimeEnvironment.getApplication(), handler,
                    CgiRequestBuilder.buildUrl(dvr) + "?" + query, CgiRequest.Mode.MODE_LIVE);
            connection.start();
            waitFor("a frame", () -> messages.contains(HttpConnect.HANDLER_DATA_IMAGE));
            // disconnect alone, with no other stop, must end the thread.
            connection.disconnect();
            connection.join(5000);
            // A short wait so that a crash thrown while the thread ends reaches the handler before
            // the check.
            Thread.sleep(300);
            assertFalse(connection.isAlive());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private long count(String ending) {
        // Counts every log line with that ending since the DVR started, so the waits above compare
        // totals, not new lines.
        return dvrRule.dvr.log().stream().filter(line -> line.endsWith(ending)).count();
    }
}

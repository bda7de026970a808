package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.dam.cctv.viewer.R;

import dvr.DvrStandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viewer.GLDisplayView;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private static final int OSD_TEXT = 39030;
    private static final int VIDEO_LOSS = 34661;

    private DvrStandIn dvr;
    private int port;
    private ActivityController<DisplayActivity> controller;

    @Before
    public void setUp() throws Exception {
        dvr = new DvrStandIn(USER, PASSWORD);
        port = dvr.start(0);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isFinishing()) {
            controller.get().findViewById(R.id.btn_disconnect_port).performClick();
        }
        dvr.stop();
    }

    private DisplayActivity open(String password) {
        controller = Robolectric.buildActivity(DisplayActivity.class,
                display(entry("Office", port, USER, password), 0)).setup();
        return controller.get();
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
        assertTrue("DVR wall clock shown", Math.abs(now + TimeZone.getDefault().getOffset(now) - shown) < 5000);
        // four channels: the grid is 2x2 and the DVR streams channels 0-3
        waitForLog(dvr, "vch=0xf ach=0x0");

        activity.findViewById(R.id.btn_disconnect_port).performClick();
        assertTrue(activity.isFinishing());
        waitForLog(dvr, "STREAM_STOP 1");
    }
}

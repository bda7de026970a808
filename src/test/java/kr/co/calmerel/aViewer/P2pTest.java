package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static kr.co.calmerel.aViewer.Steps.waitForLog;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.Spinner;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import config.EventOuterClass;

import dvr.DvrStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class P2pTest {
    private DvrStandIn dvr;

    @After
    public void tearDown() {
        dvr.stop();
    }

    @Test
    public void p2pEntryStreamsLiveAndReadsAndSavesTheRelayKeepTime() throws Exception {
        dvr = new DvrStandIn(USER, PASSWORD);
        System.setProperty("p2p.server", "localhost:" + dvr.start(0));
        ProtoBufDVRInfo.DVRInfo p2p = entry("Shop", 0, USER, PASSWORD).toBuilder().setAddress("")
                .setMode(ProtoBufDVRInfo.DVRInfo.Mode.MODE_P2P).setP2Pguid(0xab12).build();
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class, display(p2p, 0)).setup().get();

        waitFor("channel names on the tiles", () -> text(activity, 39030).equals("Front door"));

        activity.findViewById(R.id.btn_relay_control).performClick();
        Dialog relay = ShadowDialog.getLatestDialog();
        waitForLog(dvr, "GET_CONF2");
        Thread.sleep(300); // the configuration reaches the dialog's manager on the P2P thread
        ((Spinner) relay.findViewById(R.id.spinner_relayTime)).setSelection(3);
        relay.findViewById(R.id.btn_ok).performClick();
        waitForLog(dvr, "SET_CONF keep_time=KEEP_TIME_30SEC");
        assertEquals(EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_30SEC, dvr.conf().getEvent().getRelay().getKeepTime());
        activity.findViewById(R.id.btn_disconnect_port).performClick();
    }
}

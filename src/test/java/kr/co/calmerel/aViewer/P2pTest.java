/*
 * Checks a P2P entry, which has no address and port 0. The p2p.server property points at the local
 * DVR port before the screen opens, and live view must reach it. The relay dialog must read the
 * DVR's relay keep time after GET_CONF2 and write a new one back with SET_CONF. The spinner
 * position equals the KeepTime number, as the first assert shows with KEEP_TIME_5SEC, so position
 * 3 becomes KEEP_TIME_30SEC.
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

import android.app.Dialog;
import android.widget.Spinner;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import config.EventOuterClass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class P2pTest {
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    @Test
    public void p2pEntryStreamsLiveAndReadsAndSavesTheRelayKeepTime() throws Exception {
        // The property is set before open so that the connection made when the activity starts
        // already sees it.
        System.setProperty("p2p.server", "localhost:" + dvrRule.port);
        ProtoBufDVRInfo.DVRInfo p2p = entry("Shop", 0, USER, PASSWORD).toBuilder().setAddress("")
                .setMode(ProtoBufDVRInfo.DVRInfo.Mode.MODE_P2P).setP2Pguid(0xab12).build();
        DisplayActivity activity = dvrRule.open(display(p2p, 0));

        waitFor("channel names on the tiles", () -> text(activity, 39030).equals("Front door"));

        activity.findViewById(R.id.btn_relay_control).performClick();
        Dialog relay = ShadowDialog.getLatestDialog();
        // The spinner is checked only after the DVR has logged the config request.
        waitForLog(dvrRule.dvr, "GET_CONF2");
        // the dialog shows the DVR's keep time once it is open
        assertEquals(EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_5SEC.getNumber(),
                ((Spinner) relay.findViewById(R.id.spinner_relayTime)).getSelectedItemPosition());
        ((Spinner) relay.findViewById(R.id.spinner_relayTime)).setSelection(3);
        relay.findViewById(R.id.btn_ok).performClick();
        waitForLog(dvrRule.dvr, "SET_CONF keep_time=KEEP_TIME_30SEC");
        // The DVR's own stored config must hold the new keep time, not just its log.
        assertEquals(EventOuterClass.Event.Relay.KeepTime.KEEP_TIME_30SEC,
                dvrRule.dvr.conf().getEvent().getRelay().getKeepTime());
        // Ends live view through the screen itself, so the rule finds the activity finishing and
        // skips its back press.
        activity.findViewById(R.id.btn_disconnect_port).performClick();
    }
}

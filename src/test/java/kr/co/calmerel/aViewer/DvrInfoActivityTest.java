/*
 * Exercises DVRInfoActivity on its own. Each test builds its intent with the names already taken,
 * the selected index and, when editing, the serialized entry; it then fills the form and parses
 * the DVRInfo returned in the result intent. Channel masks are set through the channel dialogs,
 * where toggling channel n flips bit n - 1 and only the positive button keeps the change. refused
 * checks that a bad apply shows exactly one toast with the expected message and leaves the screen
 * open, so several invalid inputs can be tried in turn on one activity.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DvrInfoActivityTest {
    /**
     * Index i holds the check box of channel i + 1; channels converts its 1-based arguments with
     * channel - 1.
     */
    private static final int[] CHANNELS = {R.id.checkBox_ch0, R.id.checkBox_ch1, R.id.checkBox_ch2, R.id.checkBox_ch3,
            R.id.checkBox_ch4, R.id.checkBox_ch5, R.id.checkBox_ch6, R.id.checkBox_ch7, R.id.checkBox_ch8,
            R.id.checkBox_ch9, R.id.checkBox_ch10, R.id.checkBox_ch11, R.id.checkBox_ch12, R.id.checkBox_ch13,
            R.id.checkBox_ch14, R.id.checkBox_ch15};

    @Test
    public void newEntryReturnsFieldsPushAndChannelMasks() throws Exception {
        // Index -1 marks a new entry; the name list holds the names already taken.
        DVRInfoActivity info = open(null, List.of("Office"), -1);
        fill(info, "Parking", "127.0.0.1", "9000");
        info.findViewById(R.id.check_push_enable).performClick();
        // Channels 1 and 3 set bits 0 and 2, giving the motion mask 0x5 asserted below.
        channels(info, R.id.push_motion, AlertDialog.BUTTON_POSITIVE, 1, 3);
        // Channel 16 sets bit 15, giving the sensor mask 0x8000.
        channels(info, R.id.push_sensor, AlertDialog.BUTTON_POSITIVE, 16);
        // This dialog closes with the negative button, so the toggle of channel 2 is dropped and
        // the result carries no temperature mask.
        channels(info, R.id.push_temperature, AlertDialog.BUTTON_NEGATIVE, 2);
        ProtoBufDVRInfo.DVRInfo dvr = apply(info);
        assertEquals(entry("Parking", 9000, USER, PASSWORD).toBuilder().setAutoLogin(true)
                .setPushmsg(ProtoBufDVRInfo.PushMsg.newBuilder().setPushEnable(true)
                        .setMotionMask(0x5).setSensorMask(0x8000)).build(), dvr);
    }

    @Test
    public void applyRefusesMissingFieldsBadAddressesAndTakenNames() throws Exception {
        DVRInfoActivity info = open(null, List.of("Office"), -1);
        // A name made only of spaces is refused like an empty one.
        fill(info, "  ", "127.0.0.1", "9000");
        refused(info, R.string.errinputvalue);
        fill(info, "Parking", "127.0.0.1", "");
        refused(info, R.string.errinputvalue);
        // Eleven digits exceed both the int range and the port range.
        fill(info, "Parking", "127.0.0.1", "99999999999");
        refused(info, R.string.errinputvalue);
        // This dotted address has only three parts.
        fill(info, "Parking", "127.0.0", "9000");
        refused(info, R.string.str_err_dvr_address);
        fill(info, "Parking", "dvr.camera-service.example.org", "9000");
        refused(info, R.string.str_err_dvr_address);
        fill(info, "Office", "127.0.0.1", "9000");
        refused(info, R.string.str_err_dvr_name);
        // After the refused inputs, the same screen still accepts a valid entry.
        fill(info, "Parking", "dvr-1.camera-service.example", "9000");
        assertEquals("dvr-1.camera-service.example", apply(info).getAddress());
    }

    @Test
    public void editKeepsRelayNamesPassesOwnNameAndRebuildsMasks() throws Exception {
        ProtoBufDVRInfo.DVRInfo parking = entry("Parking", 9000, USER, PASSWORD).toBuilder()
                .addRelayName("Gate").addRelayName("Light")
                .setPushmsg(ProtoBufDVRInfo.PushMsg.newBuilder().setPushEnable(true).setMotionMask(0x5).setSensorMask(0x2))
                .build();
        // Index 1 is Parking's own slot, so Parking's own name does not count as taken, while
        // Office still does.
        DVRInfoActivity info = open(parking, List.of("Office", "Parking"), 1);
        assertEquals("Parking", text(info, R.id.edit_name));
        assertEquals("9000", text(info, R.id.edit_port));
        assertTrue(((CheckBox) info.findViewById(R.id.check_push_enable)).isChecked());
        fill(info, "Office", "127.0.0.1", "9000");
        refused(info, R.string.str_err_dvr_name);
        fill(info, "Parking", "127.0.0.1", "9001");
        // Toggling channel 1 clears bit 0 of the stored 0x5, leaving 0x4; the sensor mask 0x2 and
        // the relay names must come back unchanged.
        channels(info, R.id.push_motion, AlertDialog.BUTTON_POSITIVE, 1);
        ProtoBufDVRInfo.DVRInfo dvr = apply(info);
        assertEquals(parking.toBuilder().setPort(9001)
                .setPushmsg(parking.getPushmsg().toBuilder().setMotionMask(0x4)).build(), dvr);
    }

    private static DVRInfoActivity open(ProtoBufDVRInfo.DVRInfo dvr, List<String> names, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DVRInfoActivity.class)
                .putStringArrayListExtra("dvrNameList", new ArrayList<>(names)).putExtra("selectedItem", index);
        if (dvr != null) {
            // The entry travels as protobuf bytes under "dvrInfo", the same key that apply reads
            // the result from.
            intent.putExtra("dvrInfo", dvr.toByteArray());
        }
        return Robolectric.buildActivity(DVRInfoActivity.class, intent).setup().get();
    }

    /**
     * All five fields are set on every call because text from an earlier try stays in the form.
     */
    private static void fill(Activity info, String name, String address, String port) {
        ((EditText) info.findViewById(R.id.edit_name)).setText(name);
        ((EditText) info.findViewById(R.id.edit_address)).setText(address);
        ((EditText) info.findViewById(R.id.edit_port)).setText(port);
        ((EditText) info.findViewById(R.id.edit_id)).setText(USER);
        ((EditText) info.findViewById(R.id.edit_password)).setText(PASSWORD);
    }

    /** Opens a channel dialog, toggles the given channels (1-based) and closes it with the button. */
    private static void channels(Activity info, int button, int close, int... toggled) {
        info.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int channel : toggled) {
            dialog.findViewById(CHANNELS[channel - 1]).performClick();
        }
        dialog.getButton(close).performClick();
        // Idling lets the dismissal run before the check that the dialog is closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void refused(Activity info, int message) {
        // Counting toasts before and after proves this click produced exactly one.
        int toasts = ShadowToast.shownToastCount();
        info.findViewById(R.id.btn_apply).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(info.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    private static ProtoBufDVRInfo.DVRInfo apply(Activity info) throws Exception {
        info.findViewById(R.id.btn_apply).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result carries the entry as protobuf bytes, which are parsed back for a full
        // equality check.
        return ProtoBufDVRInfo.DVRInfo.parseFrom(shadowOf(info).getResultIntent().getByteArrayExtra("dvrInfo"));
    }
}

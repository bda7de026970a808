/*
 * Fills radio groups and check boxes from ViewerSettings and adds one editable line per relay
 * name. On OK it maps each checked radio button back to its enum through the id arrays and writes
 * everything back. It saves the edited names in list order and restarts live video only when the
 * stream type differs from the one read at opening. Cancel writes nothing.
 */
package viewer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dam.cctv.viewer.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.calmerel.aViewer.DisplayActivity;

/**
 * The viewer settings kept by ViewerSettings and the relay names of the DVR. OK stores them,
 * hands the names to DisplayActivity.saveRelayNames and restarts live video when the stream type
 * changed (the dialog is opened from the live menu only).
 */
public class SettingsDialog extends Dialog {

    // Radio button ids indexed by the enum numbers.
    private static final int[] STREAM_IDS = {R.id.radio_stream_sub, R.id.radio_stream_main, R.id.radio_stream_auto};
    private static final int[] ASPECT_IDS = {R.id.radio_aspect_full, R.id.radio_aspect_4_3};
    private static final int[] PB_IDS = {R.id.radio_pb_normal, R.id.radio_pb_skip};

    private final List<EditText> relayEdits = new ArrayList<>();

    public SettingsDialog(final DisplayActivity activity, List<String> relayNames) {
        super(activity);
        setTitle(R.string.str_settings_dialog_title);
        setContentView(R.layout.dialog_settings);

        // Read once here and compared on OK to decide whether live video must restart.
        final ProtoBufSettings.StreamType oldStream = ViewerSettings.getStreamType(activity);
        final RadioGroup streamGroup = findViewById(R.id.radio_stream);
        final RadioGroup aspectGroup = findViewById(R.id.radio_aspect);
        final RadioGroup pbGroup = findViewById(R.id.radio_pb);
        final CheckBox audioCheck = findViewById(R.id.check_audio);
        final CheckBox osdCheck = findViewById(R.id.check_osd);

        // The stored number indexes the array directly, so the arrays must list the buttons in
        // enum-number order.
        streamGroup.check(STREAM_IDS[oldStream.getNumber()]);
        aspectGroup.check(ASPECT_IDS[ViewerSettings.getAspectRatio(activity).getNumber()]);
        pbGroup.check(PB_IDS[ViewerSettings.getPbOption(activity).getNumber()]);
        audioCheck.setChecked(ViewerSettings.isAudioEnabled(activity));
        osdCheck.setChecked(ViewerSettings.isOsdEnabled(activity));

        LinearLayout relayLayout = findViewById(R.id.layout_relay_names);
        // relayEdits keeps the same order as relayNames, which lets OK rebuild the list with each
        // name at its relay's position.
        for (String name : relayNames) {
            EditText edit = new EditText(activity);
            edit.setSingleLine(true);
            edit.setText(name);
            relayLayout.addView(edit);
            relayEdits.add(edit);
        }
        // With no relays the heading would sit over an empty area, so it is hidden.
        if (relayNames.isEmpty()) {
            findViewById(R.id.text_relay_names).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId() gives -1 when nothing is checked, which indexOf turns
                // into 0; with the auto button checked, indexOf gives 2 and forNumber(2) is
                // stored.
                ProtoBufSettings.StreamType stream = ProtoBufSettings.StreamType.forNumber(
                        indexOf(STREAM_IDS, streamGroup.getCheckedRadioButtonId()));
                ViewerSettings.setStreamType(activity, stream);
                ViewerSettings.setAspectRatio(activity, ProtoBufSettings.AspectRatio.forNumber(
                        indexOf(ASPECT_IDS, aspectGroup.getCheckedRadioButtonId())));
                ViewerSettings.setPbOption(activity, ProtoBufSettings.PbOption.forNumber(
                        indexOf(PB_IDS, pbGroup.getCheckedRadioButtonId())));
                ViewerSettings.setAudioEnabled(activity, audioCheck.isChecked());
                ViewerSettings.setOsdEnabled(activity, osdCheck.isChecked());

                List<String> names = new ArrayList<>();
                for (EditText edit : relayEdits) {
                    names.add(edit.getText().toString());
                }
                // The whole edited list goes over, including names left unchanged or blank.
                activity.saveRelayNames(names);
                // Enum constants compare by identity, so != spots a changed choice.
                if (stream != oldStream) {
                    activity.startLive(stream);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** Index of id in ids; 0 (the first choice) when not found. */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // Falling back to the first entry keeps the number handed to forNumber within the array
        // positions.
        return 0;
    }
}

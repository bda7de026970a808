/*
 * Edits one DVR connection entry. onCreate reads from the launching Intent an optional serialized
 * DVRInfo, the list of existing names and the index of the entry being edited, then fills the form
 * from them. The three push masks live in fields rather than views: the channel dialog in
 * channelClickListener updates them, and confirmClickListener reads them when it builds the
 * result. On apply, the form is checked and a new DVRInfo with its PushMsg is returned serialized
 * under "dvrInfo" with RESULT_OK. A failed check shows a toast and keeps the screen open, while
 * the close button finishes without setting a result.
 */
package kr.co.calmerel.aViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dam.cctv.viewer.R;
import com.google.protobuf.InvalidProtocolBufferException;

import common.ProtoBufDVRInfo;

import java.util.ArrayList;

public class DVRInfoActivity extends Activity {

    /**
     * Entry being edited, parsed from the "dvrInfo" extra. It is null when adding a new entry or
     * when parsing fails, and confirmClickListener then treats the form as a new entry for the
     * name check and for relay names.
     */
    private ProtoBufDVRInfo.DVRInfo dvrInfo;
    /**
     * Position of the edited entry in dvrNames, taken from "selectedItem" and -1 when that extra
     * is absent. The duplicate-name loop skips this position so an entry may keep its own name.
     */
    private int selectedIndex;
    /**
     * Names of the stored DVRs from "dvrNameList", read here only by the duplicate-name checks.
     */
    private ArrayList<String> dvrNames;

    private EditText guidEdit;
    private RadioButton tcpModeButton;
    /**
     * Bit i set means checkbox i, labelled channel i+1, is selected for motion pushes, and bits 0
     * to 15 are used. For example, channels 1 and 3 give 0b101 = 5. The sensor and temperature
     * masks below use the same layout.
     */
    private int motionMask = 0;
    private int sensorMask = 0;
    private int temperatureMask = 0;


    /**
     * Shared by the close and apply buttons. Only apply builds a result, and both reach finish()
     * at the end unless a check returns early.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_apply) {
                String tempstr = ((EditText) findViewById(R.id.edit_name)).getText().toString().trim();
                // The name is checked after trimming, but the untrimmed text is what gets compared
                // for duplicates and stored.
                if (TextUtils.isEmpty(tempstr)) {
                    showMessage(R.string.errinputvalue);
                    return;
                }

                // Only the fields of the chosen mode are required: address and port for TCP, the
                // GUID otherwise. onCreate hides the mode row, so the mode is whatever the layout
                // or the loaded entry left checked.
                if (tcpModeButton.isChecked()) {
                    if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_address)).getText().toString().trim()) ||
                        TextUtils.isEmpty(((EditText) findViewById(R.id.edit_port)).getText().toString().trim())) {
                        showMessage(R.string.errinputvalue);
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(guidEdit.getText().toString().trim())) {
                        showMessage(R.string.errinputvalue);
                        return;
                    }
                }

                // For a new entry, any stored name with exactly the same text is rejected.
                if (dvrInfo == null) {
                    if (dvrNames.contains(((EditText) findViewById(R.id.edit_name)).getText().toString())) {
                        showMessage(R.string.str_err_dvr_name);
                        return;
                    }
                }
                // For an edit, every other position is compared. For example, when editing index 2
                // of [a, b, c], the name "c" is allowed but "a" is rejected.
                if (selectedIndex >= 0) {
                    for (int i = 0; i < dvrNames.size(); i++) {
                        if (selectedIndex != i) {
                            if (dvrNames.get(i).equals(((EditText) findViewById(R.id.edit_name)).getText().toString())) {
                                showMessage(R.string.str_err_dvr_name);
                                return;
                            }
                        }
                    }
                }

                String address = ((EditText) findViewById(R.id.edit_address)).getText().toString();
                if (!address.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}") &&
                    !address.matches("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+camera-service.example$")) {//ip주소나 도메인주소에 맞지 않는 경우
                    showMessage(R.string.str_err_dvr_address);
                    return;
                }

                // A fresh builder is used rather than a copy of dvrInfo, so only the fields set
                // below reach the result, which is why relay names are copied explicitly.
                ProtoBufDVRInfo.DVRInfo.Builder builder = ProtoBufDVRInfo.DVRInfo.newBuilder();

                builder.setName(((EditText) findViewById(R.id.edit_name)).getText().toString());
                // A port that is not a decimal int, or a GUID that is not at most 16 hex digits,
                // shows the input error.
                try {
                    if (tcpModeButton.isChecked()) {
                        builder.setMode(ProtoBufDVRInfo.DVRInfo.Mode.MODE_TCP);
                        builder.setAddress(((EditText) findViewById(R.id.edit_address)).getText().toString());
                        // Integer.valueOf throws NumberFormatException for text like "80a" or a
                        // value beyond int range, which lands in the catch below.
                        builder.setPort(Integer.valueOf(((EditText) findViewById(R.id.edit_port)).getText().toString()));
                    } else {
                        builder.setMode(ProtoBufDVRInfo.DVRInfo.Mode.MODE_P2P);
                        // The GUID is read as unsigned hex, matching how onCreate writes it out
                        // with Long.toHexString.
                        builder.setP2Pguid(Long.parseUnsignedLong(guidEdit.getText().toString(), 16));
                    }
                } catch (NumberFormatException e) {
                    showMessage(R.string.errinputvalue);
                    return;
                }
                // ID and password are optional and are stored exactly as typed, possibly empty.
                builder.setId(((EditText) findViewById(R.id.edit_id)).getText().toString());
                builder.setPassword(((EditText) findViewById(R.id.edit_password)).getText().toString());
                builder.setAutoLogin(((CheckBox) findViewById(R.id.check_auto_login)).isChecked());
                // Relay names have no field on this screen, so they are carried over from the
                // loaded entry, and a new entry gets none.
                if (dvrInfo != null) //relayName 저장하기 위해
                    builder.addAllRelayName(dvrInfo.getRelayNameList());

                // The masks come from the fields, which hold either the loaded values or the last
                // choices confirmed with OK in the channel dialog.
                ProtoBufDVRInfo.PushMsg.Builder pushBuilder = ProtoBufDVRInfo.PushMsg.newBuilder();
                pushBuilder.setPushEnable(((CheckBox) findViewById(R.id.check_push_enable)).isChecked());
                pushBuilder.setMotionMask(motionMask);
                pushBuilder.setSensorMask(sensorMask);
                pushBuilder.setTemperatureMask(temperatureMask);
                builder.setPushmsg(pushBuilder.build());
                Intent intent = new Intent();
                // The caller receives the entry as protobuf bytes under the same "dvrInfo" key
                // that onCreate reads.
                intent.putExtra("dvrInfo", builder.build().toByteArray());
                setResult(RESULT_OK, intent);
            }
            // The close button reaches this without calling setResult, so the caller gets the
            // default canceled result. Apply reaches it after RESULT_OK has been set.
            finish();
        }
    };

    public void showMessage(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a 16-channel checkbox dialog for whichever push button was tapped. The matching mask
     * pre-checks the boxes, and only OK writes the boxes back to that mask, so Cancel leaves it
     * unchanged.
     */
    View.OnClickListener channelClickListener = new View.OnClickListener() {
        Context context = DVRInfoActivity.this;

        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            int viewId = v.getId();
            int selectedMask = 0x0000_0000;
            CharSequence[] items = new CharSequence[16];
            for (int i = 0; i < 16; i++)
                items[i] = getString(R.string.str_channel) + String.format(" %d", i + 1);

            if (viewId == R.id.push_motion) {
                dialogBuilder.setTitle(R.string.str_motion);
                selectedMask = motionMask;
            }
            else if (viewId == R.id.push_sensor) {
                dialogBuilder.setTitle(R.string.str_sensor);
                selectedMask = sensorMask;
            }
            else if (viewId == R.id.push_temperature) {
                dialogBuilder.setTitle(R.string.str_temperature);
                selectedMask = temperatureMask;
            }
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.event_channel,(ViewGroup)findViewById(R.id.channel_layout));
            CheckBox[] Checkboxs = new CheckBox[16];
            int[] ids = new int[]{R.id.checkBox_ch0, R.id.checkBox_ch1, R.id.checkBox_ch2, R.id.checkBox_ch3, R.id.checkBox_ch4, R.id.checkBox_ch5,
                    R.id.checkBox_ch6, R.id.checkBox_ch7, R.id.checkBox_ch8, R.id.checkBox_ch9, R.id.checkBox_ch10, R.id.checkBox_ch11,
                    R.id.checkBox_ch12, R.id.checkBox_ch13, R.id.checkBox_ch14, R.id.checkBox_ch15};
            for(int i=0;i<16;i++){
                Checkboxs[i] = (CheckBox) customView.findViewById(ids[i]);
                Checkboxs[i].setText(getString(R.string.str_channel) + " " + (i + 1));
                Checkboxs[i].setTextAppearance(android.R.style.TextAppearance_Small);
                // Bit i of the mask maps to checkbox i, which is labelled channel i+1. For
                // example, mask 0x0006 checks channels 2 and 3.
                int curCk = 0x01 << i;
                if((selectedMask & curCk) == curCk)
                    Checkboxs[i].setChecked(true);
            }
            dialogBuilder.setView(customView);
            dialogBuilder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // viewId is captured from the tapped button, so OK rewrites only that button's
                    // mask. The mask is cleared first so that unchecked boxes drop their bits.
                    if(viewId == R.id.push_motion){
                        motionMask = 0x0000_0000;
                        for(int i=0;i<16;i++) {//사용자가 선택, 해제한 채널의 체크여부에 따른 마스크 변수 조절
                            if (Checkboxs[i].isChecked()) {
                                motionMask = (motionMask | (0x01 << i));
                            }
                        }
                    }
                    else if(viewId == R.id.push_sensor){
                        sensorMask = 0x0000_0000;
                        for(int i=0;i<16;i++) {
                            if (Checkboxs[i].isChecked()) {
                                sensorMask = (sensorMask | (0x01 << i));
                            }
                        }
                    }
                    else if(viewId == R.id.push_temperature){
                        temperatureMask = 0x0000_0000;
                        for(int i=0;i<16;i++){
                            if(Checkboxs[i].isChecked()){
                                temperatureMask = (temperatureMask | (0x01 << i));
                            }
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
    };

    /**
     * Leaves without setting a result, the same as the close button.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    CompoundButton.OnCheckedChangeListener modeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dvrinfo);

        //P2P접속을 지원하지 않음
        findViewById(R.id.mode_layout).setVisibility(View.GONE);
        findViewById(R.id.dvr_guid_layout).setVisibility(View.GONE);
        // Address and port are forced visible because TCP is the only mode offered on this screen.
        findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.port_layout).setVisibility(View.VISIBLE);

        EditText editName = (EditText) findViewById(R.id.edit_name);
        EditText editAddress = (EditText) findViewById(R.id.edit_address);
        EditText editPort = (EditText) findViewById(R.id.edit_port);
        EditText editId = (EditText) findViewById(R.id.edit_id);
        EditText editPassword = (EditText) findViewById(R.id.edit_password);
        CheckBox checkAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
        CheckBox checkPush = (CheckBox) findViewById(R.id.check_push_enable);

        guidEdit = (EditText) findViewById(R.id.edit_guid);

        tcpModeButton = (RadioButton) findViewById(R.id.tcp_mode);
        RadioButton p2pModeButton = (RadioButton) findViewById(R.id.p2p_mode);

        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.btn_close).setOnClickListener(confirmClickListener);
        findViewById(R.id.btn_apply).setOnClickListener(confirmClickListener);

        findViewById(R.id.push_motion).setOnClickListener(channelClickListener);
        findViewById(R.id.push_sensor).setOnClickListener(channelClickListener);
        findViewById(R.id.push_temperature).setOnClickListener(channelClickListener);

        tcpModeButton.setOnCheckedChangeListener(modeCheckListener);
        p2pModeButton.setOnCheckedChangeListener(modeCheckListener);

        Intent intent = getIntent();
        try {
            // A missing or unparsable extra leaves dvrInfo null, so the form opens as a new entry.
            if (intent.getByteArrayExtra("dvrInfo") != null)
                dvrInfo = ProtoBufDVRInfo.DVRInfo.parseFrom(intent.getByteArrayExtra("dvrInfo"));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        dvrNames = intent.getStringArrayListExtra("dvrNameList");
        // A value of -1 disables the index-skipping duplicate check in confirmClickListener.
        selectedIndex = intent.getIntExtra("selectedItem", -1);
        if (dvrInfo != null) {
            editName.setText(dvrInfo.getName());
            if (dvrInfo.getMode() == ProtoBufDVRInfo.DVRInfo.Mode.MODE_TCP) {
                tcpModeButton.setChecked(true);
            } else {
                p2pModeButton.setChecked(true);
            }
            editAddress.setText(dvrInfo.getAddress());
            editPort.setText(String.valueOf(dvrInfo.getPort()));
            long guid = dvrInfo.getP2Pguid();
            // The GUID is shown as lowercase hex, left-padded with zeros to at least six digits.
            // For example, 0xabc gives "abc", then "   abc", then "000abc". Longer values are
            // neither padded nor cut.
            String guidStr = Long.toHexString(guid);
            String paddedGuid = String.format("%6s", guidStr);
            guidEdit.setText(paddedGuid.replace(' ', '0'));

            editId.setText(dvrInfo.getId());
            editPassword.setText(dvrInfo.getPassword());

            checkAutoLogin.setChecked(dvrInfo.getAutoLogin());
            checkPush.setChecked(dvrInfo.getPushmsg().getPushEnable());

            motionMask = dvrInfo.getPushmsg().getMotionMask();
            sensorMask = dvrInfo.getPushmsg().getSensorMask();
            temperatureMask = dvrInfo.getPushmsg().getTemperatureMask();
        } else {
            // A new entry starts with auto login on and no channels selected for any push type.
            checkAutoLogin.setChecked(true);

            motionMask = 0x0000_0000;
            sensorMask = 0x0000_0000;
            temperatureMask = 0x0000_0000;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

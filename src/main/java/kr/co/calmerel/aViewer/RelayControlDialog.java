/*
 * Bottom-anchored dialog that switches a DVR's relay outputs through DisplayActivity.setRelayPort,
 * so the context must be that activity. The user picks a relay from a spinner and turns it on or
 * off. Auto mode turns the relay on now and schedules it off after a chosen number of seconds,
 * using one Timer per relay. Timer callbacks post back through a Handler before touching views.
 * For the admin account, a keep-time spinner is filled from DvrConfigManager, and OK writes the
 * value back only if it changed.
 */
package kr.co.calmerel.aViewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import config.EventOuterClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Relay 포트 제어를 위한 다이얼로그
 */
public class RelayControlDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The four duration toggles act as a radio group: selectOffDuration checks one and unchecks
     * the rest.
     */
    private ArrayList<ToggleButton> offButtons;
    /**
     * Auto-off delay in seconds, parsed from the chosen button's label. It stays 0 until a
     * duration is picked, so auto then schedules the off with no delay.
     */
    private int selectedDuration = 0;
    /**
     * One pending auto-off Timer per relay index, covering indices 0 to 16; a higher index throws
     * ArrayIndexOutOfBoundsException.
     */
    private Timer[] timers = new Timer[17];
    /**
     * Created on the constructing thread, so posted runnables run there and can touch the dialog's
     * views.
     */
    private final Handler handler = new Handler();
    private ProtoBufDVRInfo.DVRInfo dvrInfo;
    private DvrConfigManager configManager = new DvrConfigManager();
    /**
     * Keep-time position read when the dialog opened: -1 when no configuration was parsed, and 0
     * when the relay rows are hidden and no fetch is made.
     */
    private int keepTimeIndex;

    public RelayControlDialog(Context context, ProtoBufDVRInfo.DVRInfo info, List<String> relayNames) {
        super(context);
        this.context = context;
        dvrInfo = info;
        setTitle(R.string.str_relay_control);
        setContentView(R.layout.menu_relay_ctrl_dialog);
        getWindow().setGravity(Gravity.BOTTOM);

        offButtons = new ArrayList<ToggleButton>();
        offButtons.add((ToggleButton)findViewById(R.id.btn_off_1));
        offButtons.add((ToggleButton)findViewById(R.id.btn_off_5));
        offButtons.add((ToggleButton)findViewById(R.id.btn_off_10));
        offButtons.add((ToggleButton)findViewById(R.id.btn_off_60));
        for (int i = 0; i < offButtons.size(); i++)
            offButtons.get(i).setOnClickListener(this);

        findViewById(R.id.btn_auto_rc1).setOnClickListener(this);
        findViewById(R.id.btn_on_rc1).setOnClickListener(this);
        findViewById(R.id.btn_off_rc1).setOnClickListener(this);
        findViewById(R.id.tbtn_on_rc1).setOnClickListener(this);
        findViewById(R.id.tbtn_off_rc1).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_all_off).setOnClickListener(this);

        // off/on 버튼 표시를 위한 것임
        findViewById(R.id.btn_on_rc1).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_off_rc1).setVisibility(View.VISIBLE);

        // 토글 버튼과 안내 문구는 안보이게
        findViewById(R.id.tbtn_on_rc1).setVisibility(View.GONE);
        findViewById(R.id.tbtn_off_rc1).setVisibility(View.GONE);
        findViewById(R.id.textView_line).setVisibility(View.GONE);
        findViewById(R.id.textView_relayControl).setVisibility(View.GONE);

        // 릴레이 목록 구성
        if (relayNames.size() > 0) {
            Spinner spinner = (Spinner)findViewById(R.id.spinner_relay);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, relayNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            Spinner spinner2 = (Spinner)findViewById(R.id.spinner_relayTime);
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context, R.array.relayKeepTime, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter2);

            // This waits for the DVR's reply before returning. The index is kept so OK saves only
            // a changed value.
            keepTimeIndex = configManager.fetchKeepTimeIndex(dvrInfo);
            spinner2.setSelection(keepTimeIndex);
        } else {
            findViewById(R.id.linearLayout_relay).setVisibility(View.GONE);
            findViewById(R.id.linearLayout_relayTime).setVisibility(View.GONE);
        }

        // admin 계정이 아닌 경우 Relay 유지 시간 설정 항목을 보이지 않는다.
        if (!isAdmin()) {
            findViewById(R.id.textView_relayTime).setVisibility(View.GONE);
            findViewById(R.id.spinner_relayTime).setVisibility(View.GONE);
        }
    }

    /**
     * A spinner with nothing selected reports -1, which is mapped to relay 0.
     */
    private int getSelectedRelayIndex() {
        Spinner spinner = (Spinner)findViewById(R.id.spinner_relay);
        int selectedIndex = spinner.getSelectedItemPosition();
        if (selectedIndex < 0)
            selectedIndex = 0;
        return selectedIndex;
    }

    private void selectOffDuration(int id) {
        for (int i = 0; i < offButtons.size(); i++)
            offButtons.get(i).setChecked(false);
        ToggleButton button = (ToggleButton)findViewById(id);
        button.setChecked(true);
        // The label must parse as an integer or parseInt throws; for example, a button labelled
        // "10" sets 10 seconds.
        selectedDuration = Integer.parseInt(button.getText().toString()); // seconds
    }

    /**
     * Timer threads call this, so the UI work is posted to the handler. The task clears the auto
     * toggle, drops that relay's timer and sets the port to false.
     */
    private void setRelayAsync(final int relayIndex, boolean on) {
        Runnable r = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                ToggleButton autoButton = findViewById(R.id.btn_auto_rc1);
                autoButton.setChecked(false);
                if (timers[relayIndex] != null) {
                    timers[relayIndex].cancel();
                    timers[relayIndex] = null;
                }
                DisplayActivity activity = (DisplayActivity) context;
                activity.setRelayPort(relayIndex, false);
            }
        };
        handler.post(r);    // async call. ui handling
    }

    private boolean isAdmin() {
        // Only the exact, case-sensitive id "admin" counts as admin.
        if (dvrInfo.getId().equals("admin"))
            return true;
        return false;
    }

    private void startAutoTimer() {
        // The index is captured at start, so the timer turns off the relay selected then, even if
        // the spinner changes later.
        int index = getSelectedRelayIndex();
        DisplayActivity activity = (DisplayActivity)context;
        activity.setRelayPort(index, true);

        ToggleButton button = findViewById(R.id.btn_auto_rc1);
        button.setChecked(true);
        Log.v("RelayControl class", "setCmdAuto");

        RelayTimerTask task = new RelayTimerTask() {
            @Override
            public void run() {
                setRelayAsync(index, true);
            }
        };
        task.setIndex(index);
        // A second auto press restarts the wait instead of leaving the first timer to fire.
        if (timers[index] != null)
            timers[index].cancel();
        timers[index] = new Timer();
        // The delay is in milliseconds; for example, 5 seconds gives 5000 ms.
        timers[index].schedule(task, selectedDuration * 1000);
    }

    private void turnRelayOn() {
        ToggleButton autoButton = findViewById(R.id.btn_auto_rc1);
        autoButton.setChecked(false);
        int index = getSelectedRelayIndex();
        // A manual on cancels any pending auto-off, so the relay stays on.
        if (timers[index] != null) {
            timers[index].cancel();
            timers[index] = null;
        }
        DisplayActivity activity = (DisplayActivity)context;
        activity.setRelayPort(index, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_auto_rc1: // auto switched
                startAutoTimer();
                break;
            case R.id.btn_on_rc1:
            case R.id.tbtn_on_rc1:
                turnRelayOn();
                break;
            case R.id.btn_off_rc1:
            case R.id.tbtn_off_rc1:
                int index = getSelectedRelayIndex();
                setRelayAsync(index, false);
                break;
            case R.id.btn_off_1:
            case R.id.btn_off_5:
            case R.id.btn_off_10:
            case R.id.btn_off_60:
                selectOffDuration(view.getId());
                break;
            case R.id.btn_all_off:
                Runnable r = new Runnable() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void run() {
                        Spinner spinner = (Spinner)findViewById(R.id.spinner_relay);
                        // Every spinner entry is switched off, indices 0 to count minus 1.
                        int relayCount = spinner.getCount();

                        for (int i = 0; i < relayCount; i++) {
                            DisplayActivity activity = (DisplayActivity)context;
                            activity.setRelayPort(i, false);
                        }
                    }
                };
                handler.post(r);    // async call. ui handling
                break;
            case R.id.btn_ok:
                if (isAdmin()) {
                    Spinner spinner = (Spinner)findViewById(R.id.spinner_relayTime);
                    int newIndex = spinner.getSelectedItemPosition();
                    // When the fetch failed, keepTimeIndex is -1 and never equals a position, but
                    // saveKeepTime then returns early because it has no configuration.
                    if (keepTimeIndex != newIndex)  {   // 시간이 바뀐 경우에만 변경한다.
                        // The spinner position is used as the enum number, mirroring how
                        // fetchKeepTimeIndex turned the number into a position.
                        configManager.saveKeepTime(dvrInfo, EventOuterClass.Event.Relay.KeepTime.forNumber(newIndex));
                    }
                }
                dismiss();
                break;
            case R.id.btn_cancel:
            default:
                dismiss();
                break;
        }
    }
}

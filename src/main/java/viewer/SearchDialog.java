/*
 * Shows a date picker and hour, minute and second pickers filled from a start time. On Play it
 * passes the picked moment to DisplayActivity.startPlayback and closes. getStartTime reads the
 * pickers back into a fresh Calendar, so the dialog keeps no time state of its own.
 */
package viewer;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import java.util.Calendar;

import kr.co.calmerel.aViewer.DisplayActivity;

/**
 * Picks the date and time of day to play back from and starts playback of all channels there.
 */
public class SearchDialog extends Dialog {

    private final DatePicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    /**
     * time is where the pickers start (now when null); the caller's object is not changed.
     */
    public SearchDialog(final DisplayActivity activity, ProtoBufDVRInfo.DVRInfo dvrInfo, Calendar time) {
        super(activity);
        setContentView(R.layout.dialog_search);

        if (dvrInfo != null) {
            ((TextView) findViewById(R.id.text_search_dvr)).setText(dvrInfo.getName());
        }

        final Calendar start = time == null ? Calendar.getInstance() : (Calendar) time.clone();

        datePicker = findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        // DatePicker months are zero-based like Calendar.MONTH, so the fields pass straight
        // through.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        // The maximums match the Calendar ranges of HOUR_OF_DAY, MINUTE and SECOND, so the start
        // values always fit.
        hourPicker = setupPicker(R.id.picker_hour, 23, start.get(Calendar.HOUR_OF_DAY));
        minutePicker = setupPicker(R.id.picker_min, 59, start.get(Calendar.MINUTE));
        secondPicker = setupPicker(R.id.picker_sec, 59, start.get(Calendar.SECOND));

        findViewById(R.id.btn_search_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are read at the moment of the press, so edits made after opening
                // count.
                activity.startPlayback(getStartTime(), 65535);
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so that a cancel listener, if one is set, is
                // told.
                cancel();
            }
        });
    }

    private NumberPicker setupPicker(int id, int max, int value) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /**
     * A new Calendar with the picked date and time, whole seconds.
     */
    public Calendar getStartTime() {
        // Clearing focus commits a value still being typed into a picker.
        datePicker.clearFocus();
        hourPicker.clearFocus();
        minutePicker.clearFocus();
        secondPicker.clearFocus();

        // getInstance() carries the current milliseconds, which set() leaves untouched; clearing
        // them keeps a pick of 10:00:05 from becoming 10:00:05.437.
        Calendar time = Calendar.getInstance();
        time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }
}

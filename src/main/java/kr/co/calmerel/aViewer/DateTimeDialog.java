/*
 * Presents a date picker and hour, minute and second number pickers, and reports the chosen moment
 * to a DateTimeListener when OK is pressed. BackupDialog calls setTimeText, setDateTime and
 * setListener before show(). setDateTime seeds the widgets from a Calendar and then clones it into
 * the calendar field. Every picker change writes one field of that clone, and OK passes the clone
 * on.
 */
package kr.co.calmerel.aViewer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dam.cctv.viewer.R;

import java.util.Calendar;

public class DateTimeDialog extends Dialog {

	Calendar calendar = Calendar.getInstance();	
	TextView timeText;
	DatePicker datePicker;
	NumberPicker hourPicker;
	NumberPicker minutePicker;
	NumberPicker secondPicker;
	DateTimeListener listener;
	
	
	public DateTimeDialog(Context c) {
		super(c);
		setContentView(R.layout.dialog_datetime);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);
		
		findViewById(R.id.btn_ok).setOnClickListener(buttonClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(buttonClickListener);
		
		timeText = findViewById(R.id.tv_time);

		datePicker = findViewById(R.id.datePicker);
		datePicker.setCalendarViewShown(false);
		
		hourPicker = findViewById(R.id.picker_hour);
		minutePicker = findViewById(R.id.picker_min);
		secondPicker = findViewById(R.id.picker_sec);

		// These ranges match Calendar.HOUR_OF_DAY, MINUTE and SECOND, so each picked value is
		// written straight into calendar with no conversion.
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.HOUR_OF_DAY, newVal);
			}
			
		});
		
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.MINUTE, newVal);
			}
			
		});
		
		secondPicker.setMinValue(0);
		secondPicker.setMaxValue(59);
		secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.SECOND, newVal);
			}
			
		});
		
	}
	
	public void setTimeText(int stringId) {
		timeText.setText(stringId);
	}
	
	public void setDateTime(Calendar date) {
		// The callback reads the calendar field when a date changes, not now, so it writes into
		// the clone assigned at the end of this method. The month is 0-based, as Calendar expects.
		datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(year, month, dayOfMonth);
			}});
		// The clone made below already holds these hour, minute and second values, so seeding the
		// pickers needs no change callback.
		hourPicker.setValue(date.get(Calendar.HOUR_OF_DAY));
		minutePicker.setValue(date.get(Calendar.MINUTE));
		secondPicker.setValue(date.get(Calendar.SECOND));
		
		// Picker changes go into a copy, so Cancel leaves the caller's Calendar as it was. The
		// Calendar created at construction is used only if setDateTime is never called.
		calendar = (Calendar) date.clone();
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch(v.getId()) {
			case R.id.btn_cancel:
				break;
			case R.id.btn_ok:
				// Clearing focus commits any value still being typed in a picker's text field, so
				// calendar is up to date before it is handed over.
				datePicker.clearFocus();
				hourPicker.clearFocus();
				minutePicker.clearFocus();
				secondPicker.clearFocus();
				listener.onDateTimeSet(calendar);
				break;
			}
			// This runs for both buttons, so Cancel closes the dialog without notifying the
			// listener.
			dismiss();
		}
	};
	
	public void setListener(DateTimeListener listener) {
		this.listener = listener;
	}
}

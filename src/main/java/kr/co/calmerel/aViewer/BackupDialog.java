/*
 * Shows a full-width dialog anchored at the bottom where the user picks a backup start time, end
 * time and channel, then passes them to the hosting DisplayActivity. Both time buttons share one
 * click listener. It opens a DateTimeDialog seeded with the current value and, on OK, replaces
 * that field and relabels its button. Start accepts the range only when the end comes strictly
 * after the start; otherwise a toast appears and the dialog stays open.
 */
package kr.co.calmerel.aViewer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dam.cctv.viewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupDialog extends Dialog {

	Context context = null;
	Calendar startTime = Calendar.getInstance();
	Calendar endTime = Calendar.getInstance();
	
	List<String> channelNames = new ArrayList<>();
	
	/**
	 * Chooses the field by the clicked view's id. Each branch sets the heading, seeds the dialog
	 * and installs a listener that stores the returned Calendar and relabels only that button.
	 */
	View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DateTimeDialog dialog = new DateTimeDialog(context);
			
			DateTimeListener listener = null;
			
			switch(v.getId()) {
			case R.id.btn_start_time:
				dialog.setTimeText(R.string.str_start_time);
				// DateTimeDialog edits a copy of startTime and hands it back only on OK.
				dialog.setDateTime(startTime);
				listener = new DateTimeListener() {
					@Override
					public void onDateTimeSet(Calendar dateTime) {
						// The field is pointed at the Calendar the dialog returns instead of being
						// updated in place.
						startTime = dateTime;
						updateTimeButton(R.id.btn_start_time, startTime);
					}};
				dialog.setListener(listener);
				break;
				
			case R.id.btn_end_time:
				dialog.setTimeText(R.string.str_end_time);
				dialog.setDateTime(endTime);
				listener = new DateTimeListener() {
					@Override
					public void onDateTimeSet(Calendar dateTime) {
						endTime = dateTime;
						updateTimeButton(R.id.btn_end_time, endTime);
					}};
				dialog.setListener(listener);
				break;
			}
			
			dialog.show();
		}};
			
	public BackupDialog(Context c, int channelCount) {
		super(c);
		setContentView(R.layout.dialog_backup);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);
		
		this.context = c;
		
		findViewById(R.id.btn_start_time).setOnClickListener(timeClickListener);
		findViewById(R.id.btn_end_time).setOnClickListener(timeClickListener);
		
		// The defaults give a one-minute range that ends a minute ago. For example, if the dialog
		// opens at 10:00:30, the start is 09:58:30 and the end is 09:59:30.
		startTime.add(Calendar.MINUTE, -2);
		updateTimeButton(R.id.btn_start_time, startTime);
		
		endTime.add(Calendar.MINUTE, -1);
		updateTimeButton(R.id.btn_end_time, endTime);
		
		// Each label is the channel string plus a 1-based number, while the spinner position read
		// later is 0-based, so position 0 is channel 1. A channelCount of zero or less leaves the
		// spinner empty.
		for(int i = 0; i < channelCount; ++i)
			channelNames.add(c.getString(R.string.str_channel) + String.format(" %d", i+1));
		
		Spinner spinner = findViewById(R.id.spinner_channel);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, channelNames);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		
		findViewById(R.id.btn_backup_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Equal times are refused, as well as a reversed range.
				if(endTime.compareTo(startTime) <= 0) {
					Toast.makeText(context, R.string.str_backup_time_error, Toast.LENGTH_SHORT).show();
				} else {
					// start the back-up.
					int channel = ((Spinner)findViewById(R.id.spinner_channel)).getSelectedItemPosition();
					// The context given to the constructor must be a DisplayActivity for this cast
					// to succeed.
					DisplayActivity dc = (DisplayActivity)context;
					dc.startBackup(startTime, endTime, channel);
					dismiss();
				}
			}
			
		});
		
		findViewById(R.id.btn_backup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}});
	}
	
	
	/**
	 * Formats year, month and day, then the 24-hour time, with spaced dashes and colons, in the
	 * default locale and time zone.
	 */
	private void updateTimeButton(int resId, Calendar calendar) {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy - MM - dd  HH : mm : ss");
		
		Button btn = findViewById(resId);
		btn.setText(simpleDateFormat.format(calendar.getTime()));
		btn.postInvalidate();
	}
}

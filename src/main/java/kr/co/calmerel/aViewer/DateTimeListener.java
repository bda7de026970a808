package kr.co.calmerel.aViewer;

import java.util.Calendar;

/**
 * Called by DateTimeDialog on OK with a copy of the Calendar passed to setDateTime, as edited.
 */
public interface DateTimeListener {
	public void onDateTimeSet(Calendar dateTime);	
}

package kr.co.calmerel.aViewer;

import java.util.Calendar;

/**
 * Called by DateTimeDialog on OK with the Calendar that was passed to setDateTime.
 */
public interface DateTimeListener {
	public void onDateTimeSet(Calendar dateTime);	
}

/*
 * Callback for a chosen date; cancel handling is optional and empty by default.
 */
package com.velvatra.commonlib.applib.datepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

	 public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel(){
		
	}

}

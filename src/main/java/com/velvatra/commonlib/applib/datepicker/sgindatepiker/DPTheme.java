/*
 * Abstract color palette for the date picker; each method returns one packed ARGB color int for
 * one part of the calendar.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

public abstract class DPTheme {

	public abstract int colorBG();

	public abstract int colorBGCircle();

	public abstract int colorTitleBG();

	public abstract int colorTitle();

	public abstract int colorToday();

	public abstract int colorG();

	public abstract int colorF();

	public abstract int colorWeekend();

	public abstract int colorHoliday();

	public abstract int colorGreen();

}

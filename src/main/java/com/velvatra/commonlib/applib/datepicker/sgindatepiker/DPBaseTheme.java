/*
 * Default calendar theme that returns fixed ARGB color ints for the background, the title, today,
 * the G and F text, weekends, holidays and colorGreen. Subclasses can override single methods to
 * change single colors.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

public class DPBaseTheme extends DPTheme {

	@Override
	public int colorBG() {
		return 0xffffffff;
	}

	@Override
	public int colorBGCircle() {
		return 0x44000000;
	}

	@Override
	public int colorTitleBG() {
		return 0xfff37b7a;
	}

	@Override
	public int colorTitle() {
		return 0xEEffffff;
	}

	@Override
	public int colorToday() {
		return 0x88f37b7a;
	}

	@Override
	public int colorG() {
		return 0xEE333333;
	}

	@Override
	public int colorF() {
		return 0xEEC08AA4;
	}

	@Override
	public int colorWeekend() {
		return 0xEEF78082;
	}

	@Override
	public int colorHoliday() {
		return 0x80fed6d6;
	}

	@Override
	public int colorGreen() {
		return 0x88006400;
	}

}

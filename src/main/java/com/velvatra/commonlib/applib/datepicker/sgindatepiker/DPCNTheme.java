/*
 * Extends the base theme with two more fixed colors: colorL and colorDeferred.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

public class DPCNTheme extends DPBaseTheme {

	public int colorL() {
		return 0xEE888888;
	}

	public int colorDeferred() {
		return 0x50b48172;
	}
}

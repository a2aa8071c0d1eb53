/*
 * Supplies calendar labels: weekday, month, BC and confirm titles. On first call getInstance picks
 * CN when the default locale's language is zh, else EN, and then reuses it.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import java.util.Locale;

/**
 * 语言接口
 */
public abstract class DPLManager {

	private static DPLManager sLanguage;

	public abstract String[] titleWeek();

	public abstract String[] titleMonth();

	public abstract String titleBC();

	public abstract String titleEnsure();

	public static DPLManager getInstance() {
		if (sLanguage == null) {
			if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
				sLanguage = new CN();
			} else {
				sLanguage = new EN();
			}
		}
		return sLanguage;
	}

}

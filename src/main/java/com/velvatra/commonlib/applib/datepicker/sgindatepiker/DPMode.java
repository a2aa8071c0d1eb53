/*
 * Selection modes for the picker: single, multiple or none.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

public enum DPMode {
	// 单选,多选,不可选
	SINGLE, MULTIPLE, NONE,
}

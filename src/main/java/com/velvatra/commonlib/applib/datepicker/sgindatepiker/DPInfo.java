package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

/**
 * 一天的数据基类
 */
public class DPInfo {

	public String strG;//公历
	public String strF;//农历
	public boolean isWeekend;//周末
	public boolean isSolarTerms;//节气

	// 节假日
	public int year;
	public int month;
	public boolean isHoliday;//法定假日
	public boolean isDeferred;//补班

	public boolean isToday = false;//今天
	public boolean isFestival = false;//节日
	// 点击背景
	public boolean isClick = false;

	public boolean isSgin = false;

	public String strClick;

	public boolean isDecorT; // top 边框
	public boolean isDecorL; // left 边框
	public boolean isDecorR; // right 边框

	public boolean isDecorTL; // top_left 点
	public boolean isDecorTR; // top_right 点

	public boolean isDecorBG; // 背景
}

/*
 * Formats and parses date-time strings with SimpleDateFormat, and compares or subtracts two such
 * strings after turning each into epoch milliseconds. The string-to-millis convertDate is the hub:
 * parse, the comparison methods and getTimeStep all go through it. It yields 0 when parsing fails,
 * so unparseable input behaves like the epoch instead of raising an error. Each call builds its
 * own formatter, so no formatter is shared between threads.
 */
package com.velvatra.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeParser {

	
	/**
	 * Durations in milliseconds; ONE_DAY is 86,400,000, which still fits in an int.
	 */
	private static final int ONE_MINUTE = 1000 * 60;
	private static final int ONE_HOUR = ONE_MINUTE * 60;
	private static final int ONE_DAY = ONE_HOUR * 24;

	private static final int ONE_SECOND = 1000;

	/**
	 * Formats the current time with the default locale and time zone.
	 */
	public static String getDate(String format) {
		SimpleDateFormat formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}
	
	public static String getDateOnly() {
		return getDate("yyyy-MM-dd");
	}
	public static String getDate() {
		return getDate("yyyy-MM-dd HH:mm:ss");
	}
	
	public static String getSignDate() {
		return getDate("yyyy-MM-dd-HH:mm:ss");
	}

	/**
	 * 时间转换
	 */
	public static String convertDate(long time, String parten) {
		SimpleDateFormat sfd = new SimpleDateFormat(parten, Locale.getDefault());
		Date date = new Date(time);
		return sfd.format(date);
	}

	/**
	 * 时间转换
	 * 
	 * @param date
	 *            要转换的日期
	 * @return 转换时间长整型
	 */
	public static long convertDate(String date) {
		return convertDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 时间转换
	 */
	public static long convertDate(String date, String currParten) {
		// Stays 0 when the text cannot be parsed, because the exception is only printed. Parsing
		// reads from the start of the text and need not consume all of it, so trailing seconds
		// after a minute-precision pattern are ignored.
		long time = 0L;
		try {

			SimpleDateFormat format = new SimpleDateFormat(currParten, Locale.getDefault());

			Date d = format.parse(date);

			time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 转换时间
	 */
	public static String parse(String date) {
		return parse(date, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
	}

	public static String parseDateOnly(String date) {
		return convertDate(convertDate(date, "yyyy-MM-dd"), "yyyy-MM-dd");
	}

	/**
	 * 转换时间
	 */
	public static String parse(String date, String currParten, String toParten) {
		// Round-trips through epoch millis, so with the default patterns an input ending in
		// "08:05" comes back ending in "08:05:00"; unparseable input comes back as the epoch
		// formatted in the local zone.
		return convertDate(convertDate(date, currParten), toParten);
	}

	/**
	 * 计算时间差
	 */
	public static String getTimeStep(String startDate, String endDate) {

		long startTime = convertDate(startDate, "yyyy-MM-dd HH:mm");
		long endTime = convertDate(endDate, "yyyy-MM-dd HH:mm");

		long step = endTime - startTime;

		// Splits the difference into whole days, hours and minutes, e.g. 1 day 2 hours 5 minutes
		// gives "1天2小时5分钟". Zero parts are left out, so equal times give an empty string, and when
		// end precedes start the parts are negative.
		long day = step / ONE_DAY;
		long hour = (step - day * ONE_DAY) / ONE_HOUR;
		long minute = (step - day * ONE_DAY - hour * ONE_HOUR) / ONE_MINUTE;

		StringBuilder sb = new StringBuilder();
		sb.append(0L == day ? "" : String.format("%d天", day));
		sb.append(0L == hour ? "" : String.format("%d小时", hour));
		sb.append(0L == minute ? "" : String.format("%d分钟", minute));

		return sb.toString();
	}

	/***
	 *  String endDate, String startDate 精确到分钟
     */
	public static boolean isCorrectTime(String startDate, String endDate) {

		long startTime = convertDate(startDate, "yyyy-MM-dd HH:mm");
		long endTime = convertDate(endDate, "yyyy-MM-dd HH:mm");

		long step = endTime - startTime;

		// Only a strictly later end returns true; equal minutes return false.
		if (step > 0) {
			return true;
		}
		return false;
	}

	public static boolean isCorrectTimeHMS(String startDate, String endDate) {

		long startTime = convertDate(startDate, "yyyy-MM-dd HH:mm:ss");
		long endTime = convertDate(endDate, "yyyy-MM-dd HH:mm:ss");

		long step = endTime - startTime;

		if (step > 0) {
			return true;
		}
		return false;
	}

	public static boolean isCorrectDay(String startDate, String endDate) {

		long startTime = convertDate(startDate, "yyyy-MM-dd");
		long endTime = convertDate(endDate, "yyyy-MM-dd");

		long step = endTime - startTime;

		if (step > 0) {
			return true;
		}
		return false;
	}

	public static boolean isCorrectEqualDay(String startDate, String endDate) {

		long startTime = convertDate(startDate, "yyyy-MM-dd");
		long endTime = convertDate(endDate, "yyyy-MM-dd");

		long step = endTime - startTime;

		// Unlike isCorrectDay, the same day also counts as correct.
		if (step >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 获取星期
	 * */
	public static String getWeekOfDate(String date){
		
		try {
			DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			Date dayDate = dateFormat1.parse(date);
			String[] weekDaysName = { 
					"星期日", 
					"星期一", 
					"星期二", 
					"星期三",
					"星期四", 
					"星期五", 
					"星期六" }; 
			String[] weekDaysCode = { 
					"0", 
					"1",
					"2", 
					"3", 
					"4", 
					"5", 
					"6" }; 
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(dayDate);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
			// name array from Sunday; a parse failure falls through to null.
			int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
			return weekDaysName[intWeek] ;
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null ; 
		
	}
	
}

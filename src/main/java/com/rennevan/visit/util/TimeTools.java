/*
 * Static helpers that convert between strings, Date and epoch milliseconds and format timestamps
 * for display. Several methods return a placeholder text for zero, non-positive or ERROR_TIME
 * values. Each call builds a new SimpleDateFormat in the default time zone, except getHours, which
 * reads in GMT+8. Some formatters format the current time with the same pattern and switch to a
 * shorter pattern when the two strings match. The end-time checks reuse getDateNoYearString,
 * getDateYearOther and getMMSSString to compare days.
 */
package com.rennevan.visit.util;

import android.content.Context;
import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeTools {
	private static final String TAG = TimeTools.class.getSimpleName();

	/**
	 * Parsed with Long.parseLong wherever it is used and compared by exact equality, so only this
	 * precise millisecond value triggers the placeholder.
	 */
	private static final String ERROR_TIME = "2145888000000"; // 代表 2038-01-01 00:00:00 (GMT+8)

	private TimeTools() {
		// nothing
	}

	/**
	 * Returns 0 when parsing fails, because stringToDate yields null in that case.
	 */
	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		Date d = stringToDate(strTime, formatType); // String类型转成date类型
		if (d == null) {
			return 0;
		} else {
			return dateToLong(d); // date类型转成long类型
		}
	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		try {
			// parse(String) reads from the start and can succeed without consuming the whole
			// string. A java.text.ParseException is caught and printed, leaving date null.
			date = formatter.parse(strTime);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

	
	/**
	 * Formats as yyyy-MM-dd or MM月dd日, then formats the current time with the same pattern. If the
	 * two strings are equal, the timestamp is shown as HH:mm instead.
	 */
	public static String parseTimeString(Context context, long time,
			boolean isShowYear) {

		SimpleDateFormat sDate;
		if (isShowYear) {
			sDate = new SimpleDateFormat("yyyy-MM-dd");

		} else {
			sDate = new SimpleDateFormat("MM月dd日");

		}

		// 先获得时间和历史时间
		Calendar severCalendar = Calendar.getInstance();

		// 1小时的毫秒数
		long h = 60000 * 60;

		severCalendar.setTimeInMillis(time);

		String timeFromServer = sDate.format(severCalendar.getTime());

		String timeFromLocal = sDate.format(System.currentTimeMillis());

		// Example: with isShowYear true, a timestamp from this morning and the current time give
		// the same yyyy-MM-dd string, so the result becomes something like "09:05".
		if (timeFromServer != null && timeFromServer.equals(timeFromLocal)) {
			sDate = new SimpleDateFormat("HH:mm");
			timeFromServer = sDate.format(severCalendar.getTime());
		}

		return timeFromServer;
	}

	/**
	 * Builds MM月dd日, switches to HH:mm when that matches today's MM月dd日, then drops one leading
	 * zero. For example "09月17日" becomes "9月17日" and "08:30" becomes "8:30", while "10月05日" is
	 * unchanged.
	 */
	public static String getDateNoYearStringSTR(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("MM月dd日");
		String date_format_s = sdf_m.format(d);

		// 先获得时间和历史时间
		SimpleDateFormat sDate = null;
		sDate = new SimpleDateFormat("MM月dd日");

		Calendar localCalendar = Calendar.getInstance();

		localCalendar.setTimeInMillis(System.currentTimeMillis());
		String todayLocal = sDate.format(localCalendar.getTime());

		if (todayLocal != null) {

			if (todayLocal.equals(date_format_s)) {
				sDate = new SimpleDateFormat("HH:mm");
				date_format_s = sDate.format(d);
			}
		}

		// This check keeps substring(0, 1) from being called on an empty string.
		if (!TextUtil.isEmpty(date_format_s)) {

			if (date_format_s.trim().substring(0, 1).equals("0")) {
				return date_format_s.substring(1, date_format_s.length());

			} else {
				return date_format_s;
			}
		} else {
			return date_format_s;
		}
	}

	/**
	 * 根据时间截获得时间 例如 09-19
	 * 
	 * @param data
	 * @return
	 */
	public static String getDateNoYearString(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("MM-dd");
		return sdf_m.format(d);

	}

	/**
	 * 根据时间截获得时间 例如 09-19
	 * 
	 * @param data
	 * @return
	 */
	public static String getDateNoYearStringOther(long data) {
		// Produces the same MM-dd output as getDateNoYearString.
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("MM-dd");
		return sdf_m.format(d);

	}

	/**
	 * 根据时间截获得时间 例如 11:41
	 * 
	 * @param data
	 * @return
	 */
	public static String getMMSSString(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("HH:mm");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间截获得时间 例如 09-19 11:41
	 * 
	 * @param data
	 * @return
	 */

	public static String getDateString(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("MM-dd HH:mm");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间截得到时间 例如 2013-09-17 18:22
	 * 
	 * @param data
	 * @return
	 */

	public static String getDateYearString(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间返回需要的数值，例: MM-dd HH:mm至MM-dd HH:mm，不在今年时 yyyy-MM-dd HH:mm至yyyy-MM-dd HH:mm
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String getDateYearFormatString(long startTime, long endTime) {

		// Either time being zero or negative gives "时间待定" without any formatting.
		if (startTime <= 0 || endTime <= 0) {
			return "时间待定";
		} else {
			SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf_MSHM = new SimpleDateFormat("MM-dd HH:mm");

			Date d_start = new Date(startTime);
			Date d_end = new Date(endTime);
			Date d = new Date();

			String str_startYear = sdf_year.format(d_start);
			String str_endYear = sdf_year.format(d_end);
			String str_currentYear = sdf_year.format(d);

			// Both ends must fall in the current year for the short MM-dd HH:mm pattern. A range
			// running from December of this year into January of next year uses the full pattern
			// on both sides.
			if (str_currentYear.equals(str_startYear)
					&& str_currentYear.equals(str_endYear)) {

				// DateFormat.format accepts a Number, so the long millisecond values can be passed
				// directly.
				return sdf_MSHM.format(startTime) + "至"
						+ sdf_MSHM.format(endTime);

			} else {
				return sdf_YMDHM.format(startTime) + "至"
						+ sdf_YMDHM.format(endTime);

			}
		}
	}

	/**
	 * Only the start year picks the pattern, and endTime is appended verbatim after the formatted
	 * start.
	 */
	public static String getDateYearFormatString(long startTime, String endTime) {

		if (startTime <= 0) {
			return "时间待定";
		} else {
			SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf_MSHM = new SimpleDateFormat("MM-dd HH:mm");

			Date d_start = new Date(startTime);
			Date d = new Date();

			String str_startYear = sdf_year.format(d_start);
			String str_currentYear = sdf_year.format(d);

			if (str_currentYear.equals(str_startYear)) {

				return sdf_MSHM.format(startTime) + endTime;

			} else {
				return sdf_YMDHM.format(startTime) + endTime;

			}
		}
	}

	/**
	 * 根据时间截得到时间 例如2013年09月17日
	 * 
	 * @param data
	 * @return
	 */

	public static String getDateYearStringOther(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间截得到时间 例如2013-09-17
	 * 
	 * @param data
	 * @return
	 */

	public static String getDateYearOther(long data) {
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("yyyy-MM-dd");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间截得到时间 例如09-17，时间为0或ERROR_TIME时返回“待定”
	 * 
	 * @param data
	 * @return
	 */
	public static String getMonthDay(long data) {
		// Both 0 and exactly ERROR_TIME map to "待定"; any other value is formatted as MM-dd.
		if (data == 0 || data == Long.parseLong(ERROR_TIME)) {
			return "待定";
		}
		Date d = new Date(data);
		SimpleDateFormat sdf_m = new SimpleDateFormat("MM-dd");
		return sdf_m.format(d);
	}

	/**
	 * 根据时间判断是周几
	 * 
	 * @param
	 * @return
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt); 
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6
		// that line up with weekDays.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * 得到当前的小时
	 * 
	 * @return 得到当前的小时
	 */
	public static int getHours() {
		int hour_type_24 = 0; // 24小时格式，0点返回24
		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+8")); // 中国标准时间
		hour_type_24 = mCalendar.get(Calendar.HOUR_OF_DAY);
		// Midnight is reported as 24, so the result ranges from 1 to 24 instead of 0 to 23.
		if (hour_type_24 == 0)
			hour_type_24 = 24;
		return hour_type_24;
	}

	/**
	 * 检测结束时间，如果结束时间返回为0或HOLDER TIME 则显示“待定”
	 * 如果开始时间和结束时间在同一天，也显示“待定
	 */
	public static String getEndTime(long startTime, long endTime) {
		// Also gives "待定" when start and end produce the same MM-dd string. Otherwise the end is
		// formatted as yyyy-MM-dd HH:mm.
		if (endTime == 0 || endTime == Long.parseLong(ERROR_TIME)
				|| getDateNoYearString(startTime).equals(getDateNoYearString(endTime))) {
			return "待定";
		} else {
			SimpleDateFormat sdf_hm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return sdf_hm.format(endTime);
		}
	}

	/**
	 * 活动详情用，检测结束时间，如果结束时间为HOLDER TIME 则显示“待定”
	 * 如果开始时间和结束时间在同一天，结束时间是23:59分，也显示“待定
	 */
	public static String getDetailEndTime(long startTime, long endTime) {
		// Only ERROR_TIME is treated as missing here. An endTime of 0 falls through and is
		// formatted.
		if (endTime == Long.parseLong(ERROR_TIME)) {
			return "待定";
		} else {
			// The placeholder applies only when both fall on the same yyyy-MM-dd and the end reads
			// 23:59 at minute precision. In every other case the end date is returned without its
			// time.
			if (getDateYearOther(startTime).equals(getDateYearOther(endTime))
					&& "23:59".equals(getMMSSString(endTime))) {
				return "待定";
			}

			return getDateYearOther(endTime);
		}
	}

	public static String getFormatTime(long milliSecondStart, long milliSecondEnd) {
		// applyPattern below replaces the default pattern from getInstance, so only the chosen
		// pattern affects the output.
		SimpleDateFormat sdf=(SimpleDateFormat)SimpleDateFormat.getInstance();
		
		Calendar calendar1= Calendar.getInstance();
		calendar1.setTimeInMillis(milliSecondStart); 
		
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(milliSecondEnd);
		// The start time decides only whether the year is shown. The formatted value is always the
		// end time: MM-dd for the same calendar year, yyyy-MM-dd otherwise.
		if (calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR)){
			sdf.applyPattern("MM-dd");
		}else {
			sdf.applyPattern("yyyy-MM-dd");
		}
		return sdf.format(new Date(milliSecondEnd));
	}
}

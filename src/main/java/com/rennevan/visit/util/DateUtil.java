/*
 * Converts between epoch milliseconds and calendar fields or display strings, using the default
 * time zone and locale throughout. The generate methods start from the current moment and
 * overwrite only the fields they are given, so fields they leave alone, such as time of day, keep
 * their current values. Each formatting method builds a fresh formatter per call and applies a
 * fixed pattern. The getFormatTime methods instead choose the pattern by comparing the time's
 * year, month and day with now.
 */
package com.rennevan.visit.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Only the year changes, so month, day and time of day come from now. Calendar's lenient
     * default rolls an impossible date forward, so running on Feb 29 with a non-leap year gives
     * Mar 1.
     */
    public static long generateDateMillisecond(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }

    /**
     * month is 1-based. Calendar.MONTH is 0-based, so month 3 is stored as 2. Day and time come
     * from now, and the day is clamped to the last day of the target month when that month is
     * shorter.
     */
    public static long generateDateMillisecond(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Parking on day 1 keeps the date valid while year and month change, so getActualMaximum
        // reads the target month. For example, on the 31st with year 2023 and month 2, the day
        // becomes min(31, 28) = 28.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTimeInMillis();
    }

    /**
     * Time of day comes from now, and an out-of-range day rolls over, so day 32 of month 1 becomes
     * February 1.
     */
    public static long generateDateDayMillisecond(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns {year, month} with month 1-based, so an instant in March 2024 gives {2024, 3}.
     */
    public static int[] Millisecond2Date(long milliSecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(milliSecond);
        String[] strList = sdf.format(date).split("-");
        return new int[]{TextUtil.parseInt(strList[0]), TextUtil.parseInt(strList[1])};
    }


    public static String getDate(long millis) {
        Date date = new Date(millis);
        // getInstance supplies a default-locale SimpleDateFormat whose pattern is then replaced,
        // and a new one is made on every call because the class holds mutable state.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getDateHm(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String getDateMD(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("MM-dd");
        return sdf.format(date);
    }

    public static String getDateYMD(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getDate1(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // E adds the abbreviated weekday name in the default locale, giving a result like "03-05
        // Tue" in an English locale.
        sdf.applyPattern("MM-dd E");
        return sdf.format(date);
    }

    public static String getDate2(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("HH:mm");
        return sdf.format(date);
    }

    public static String getDateMMDD(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("MM-dd");
        return sdf.format(date);
    }

    public static String getFormatTime(long milliSecond) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(milliSecond);
        String result;
        // A time in 1970 is treated as unset
        if (c1.get(Calendar.YEAR) == 1970) {
            result = "\u5bf0\u546d\u757e";
        } else {
            Calendar c2 = Calendar.getInstance();
            // A time in another year shows the full date. Within this year, an earlier month or an
            // earlier day of the month shows MM-dd, and anything else shows only HH:mm. With now
            // at 2024-06-10, a time of 2024-06-10 09:30 gives "09:30", 2024-05-20 gives "05-20"
            // and 2023-12-01 gives "2023-12-01".
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                sdf.applyPattern("yyyy-MM-dd");
            } else {
                if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
                    sdf.applyPattern("MM-dd");
                } else {
                    if (c1.get(Calendar.DAY_OF_MONTH) < c2.get(Calendar.DAY_OF_MONTH)) {
                        sdf.applyPattern("MM-dd");
                    } else {
                        sdf.applyPattern("HH:mm");
                    }
                }
            }
            result = sdf.format(new Date(milliSecond));
        }
        return result;
    }

    public static String getFormatTimeEndDay(long milliSecond) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(milliSecond);
        String result;
        // A time in 1970 is treated as unset
        if (c1.get(Calendar.YEAR) == 1970) {
            result = "\u5bf0\u546d\u757e";
        } else {
            Calendar c2 = Calendar.getInstance();
            // Every time in the current year gets MM-dd, since both month branches apply the same
            // pattern, and other years get the full date.
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                sdf.applyPattern("yyyy-MM-dd");
            } else {
                if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
                    sdf.applyPattern("MM-dd");
                } else {
                    sdf.applyPattern("MM-dd");
                }
            }
            result = sdf.format(new Date(milliSecond));
        }
        return result;
    }

    /**
     * Unlike getFormatTime, a 1970 instant is formatted like any other; other years give
     * yyyy-MM-dd HH:mm and the current year gives MM-dd HH:mm.
     */
    public static String getFormatTimeDetail(long milliSecond) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(milliSecond);

        Calendar c2 = Calendar.getInstance();
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            sdf.applyPattern("yyyy-MM-dd HH:mm");
        } else {
            if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
                sdf.applyPattern("MM-dd HH:mm");
            } else {
                sdf.applyPattern("MM-dd HH:mm");
            }
        }
        return sdf.format(new Date(milliSecond));
    }

    public static String getYearFromMillisecond(long milliseconds) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy");
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static String getMonthFromMillisecond(long milliseconds) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // MM and dd pad to two digits, so March gives "03" and the 5th gives "05".
        sdf.applyPattern("MM");
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static String getDayFromMillisecond(long milliseconds) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("dd");
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH counts from 0, so the +1 makes January 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }


    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}

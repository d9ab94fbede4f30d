package com.rennevan.visit.util;

import android.os.Build;

import com.rennevan.visit.protocol.APIProtocol;

import java.util.regex.Pattern;

/**
 * String helpers: phone check, number parsing, side-bar letters, pinyin, image urls, today's date.
 */
public class TextUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static Object sTransliterator;

	/** True for null or a string that is empty after trimming. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 13..19. */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/** The number in s, or -1 when s is not an integer. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** Side-bar letter of index i: 0..25 give "A".."Z", 26 gives "#". */
	public static String charater(int i) {
		return i >= 0 && i < 26 ? String.valueOf((char) ('A' + i)) : "#";
	}

	/**
	 * The pinyin of the Chinese characters in s without tones or spaces ("张三" gives "zhangsan");
	 * other characters are kept. Before Android 10 the text is returned as it is.
	 */
	public static synchronized String getPingYin(String s) {
		if (s == null) {
			return "";
		}
		if (Build.VERSION.SDK_INT < 29) {
			return s;
		}
		if (sTransliterator == null) {
			sTransliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return ((android.icu.text.Transliterator) sTransliterator).transliterate(s).replace(" ", "");
	}

	/** Url of the server image realpath scaled to size x size. */
	public static String getPicUrl(String realpath, int size) {
		return APIProtocol.MAP_URL + "?id=" + realpath + "&s=0&w=" + size + "&h=" + size;
	}

	public static int getCurrentYear() {
		return DateUtil.getCurrentYear();
	}

	/** 1..12 */
	public static int getCurrentMonth() {
		return DateUtil.getCurrentMonth();
	}

	public static int getCurrentDay() {
		return DateUtil.getCurrentDay();
	}
}

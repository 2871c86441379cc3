/*
 * Formats dates as strings. The overloads default to the current time or to the "yyyy-MM-dd
 * HH:mm:ss" pattern.
 */
package com.raldero.ucha.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	/**
	 * 将时间转化为字符串格式
	 * 
	 * @param format
	 *            时间格式
	 * @return String
	 */
	public static String formatDatetime(Date date, String format) {
		// A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
		// is ever shared. It uses the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}
	
	/**
	 * 获取当前时间的字符串形式
	 * 
	 * @param format
	 *            时间格式
	 * @return String
	 */
	public static String formatDatetime(String format) {
		return formatDatetime(new Date(), format);
	}
	
	/**
	 * 将毫秒时间戳转化为“yyyy-MM-dd HH:mm:ss”格式的字符串
	 * 
	 * @param time
	 *            毫秒时间戳
	 * @return String "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDatetime(long time) {
		// Example: 0 in a UTC time zone gives "1970-01-01 00:00:00".
		return formatDatetime(new Date(time), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获取当前时间的字符串形式
	 * 
	 * @return String
	 */
	public static String formatDatetime() {
		return formatDatetime(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}

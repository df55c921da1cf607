/*
 * Converts between Date and day-only strings in yyyy-MM-dd form.
 */
package com.talrorel.teacher.vender.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * 读取日期字符串的年月日部分，如 "2016-03-01 08:00:00" 得 2016-03-01 零点
	 */
	public static Date getShortDateFromString(String date) throws ParseException {
		// A new formatter is created on each call, so no SimpleDateFormat state is shared between
		// threads. parse reads only the leading date and ignores any time after it.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
	}

	/**
	 * 日期格式化为 "yyyy-MM-dd"
	 */
	public static String getStringDateFromDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}

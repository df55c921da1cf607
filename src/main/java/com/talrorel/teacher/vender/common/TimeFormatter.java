/*
 * Parses server timestamps down to the second and formats dates down to the minute, creating a new
 * SimpleDateFormat on each call.
 */
package com.talrorel.teacher.vender.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
	/**
	 * 解析服务器时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static Date parse(String time) throws ParseException {
		// Input must begin with the full date and time, so a date alone throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
	}

	/**
	 * 显示到分钟 "yyyy-MM-dd HH:mm"
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}

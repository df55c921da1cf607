/*
 * Static format checks for phone, teacher and referral numbers. Each returns false for null and
 * otherwise requires the whole string to match its pattern.
 */
package com.talrorel.teacher.vender.common;

import java.util.regex.Pattern;

public class CheckUtils {
	/**
	 * 手机号：1 开头，第二位为 3、4、5、7、8，共 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The ^ and $ anchors forbid extra characters. For example, 12345678901 fails on its
		// second digit, and a 10-digit number fails on length.
		return mobiles != null && Pattern.compile("^1[34578]\\d{9}$").matcher(mobiles).matches();
	}

	/**
	 * 教师号：6-12 位数字或字母
	 */
	public static boolean isTeacherNO(String teacherNO) {
		return teacherNO != null && Pattern.compile("^[0-9A-Za-z]{6,12}$").matcher(teacherNO).matches();
	}

	/**
	 * 推荐码：6 位数字或字母
	 */
	public static boolean isTuijianNO(String tuijianNO) {
		return tuijianNO != null && Pattern.compile("^[0-9A-Za-z]{6}$").matcher(tuijianNO).matches();
	}
}

package com.talrorel.teacher.vender.common;

public class StringUtil {
	/**
	 * null 返回 ""，其余返回 toString()
	 */
	public static String toStringOrEmpty(Object object) {
		return object == null ? "" : object.toString();
	}
}

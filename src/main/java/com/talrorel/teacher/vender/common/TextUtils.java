/*
 * Turns a value into display text, giving an empty string for null or for the literal strings
 * "null" and "<null>".
 */
package com.talrorel.teacher.vender.common;

public class TextUtils {
	public static String valueToString(Object object){
		if (object == null || object.equals("null") || object.equals("<null>")) {
			return "";
		}
		return object.toString();
	}
}

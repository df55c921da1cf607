/*
 * Converts between numeric codes and Chinese labels for grades, school types and auth status.
 * Unknown codes give an empty string, and getGradeId maps school-type labels back to codes.
 */
package com.talrorel.teacher.vender.common;

public class ClassUtils {
	public static String getGrade(int typeID){
		String type = "";
		// The tens digit picks the school stage (1 primary, 2 middle, 3 high, 4 university) and
		// the units digit picks the year, e.g. 23 gives 初三.
		switch (typeID) {
			case 11:
				type = "一年级";
				break;
			case 12:
				type = "二年级";
				break;
			case 13:
				type = "三年级";
				break;
			case 14:
				type = "四年级";
				break;
			case 15:
				type = "五年级";
				break;
			case 16:
				type = "六年级";
				break;
			case 21:
				type = "初一";
				break;
			case 22:
				type = "初二";
				break;
			case 23:
				type = "初三";
				break;
			case 31:
				type = "高一";
				break;
			case 32:
				type = "高二";
				break;
			case 33:
				type = "高三";
				break;
			case 41:
				type = "大一";
				break;
			case 42:
				type = "大二";
				break;
			case 43:
				type = "大三";
				break;
			case 44:
				type = "大四";
				break;
		}
		return type;
	}

	public static String getSchoolType(int typeID){
		String type = "";
		switch (typeID) {
			case 1:
				type = "小学";
				break;
			case 2:
				type = "初中";
				break;
			case 3:
				type = "高中";
				break;
			case 4:
				type = "大学";
				break;
		}
		return type;
	}

	/**
	 * Inverse of getSchoolType, except that null returns 0. Any unmatched string returns 4,
	 * including "大学" and the empty string that getSchoolType gives for unknown codes.
	 */
	public static int getGradeId(String type) {
		if (type == null) {
			return 0;
		}
		else if (type.equals("小学")) {
			return 1;
		}
		else if (type.equals("初中")) {
			return 2;
		}
		else if (type.equals("高中")) {
			return 3;
		}
		else {
			return 4;
		}
	}

	public static String getAuthStatus(int typeID){
		String authStatus = "";
		switch (typeID) {
			case 0:
				authStatus = "未认证";
				break;
			case 1:
				authStatus = "已认证";
				break;
			case 2:
				authStatus = "认证失败";
				break;
			case 3:
				authStatus = "提交待处理";
				break;
		}
		return authStatus;
	}
}

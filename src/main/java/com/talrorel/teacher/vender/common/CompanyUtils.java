/*
 * Maps numeric genre and auth-status codes to Chinese labels, returning an empty string for any
 * code not listed. getAuthType stops at code 2, so code 3 gives an empty string here.
 */
package com.talrorel.teacher.vender.common;

public class CompanyUtils {
	public static String getGenre(int typeID){
		String type = "";
		switch (typeID) {
			case 1:
				type = "学生";
				break;
			case 11:
				type = "个人";
				break;
			case 21:
				type = "公司";
				break;
			case 22:
				type = "私营";
				break;
			case 23:
				type = "事业单位";
				break;
			case 24:
				type = "上市公司";
				break;
			case 25:
				type = "外资";
				break;
		}
		return type;
	}

	public static String getAuthType(int typeID){
		String type = "";
		switch (typeID) {
			case 0:
				type = "未认证";
				break;
			case 1:
				type = "已认证";
				break;
			case 2:
				type = "认证失败";
				break;
		}
		return type;
	}
}

package com.talrorel.teacher.vender.common;

public class GradeUtil {
	/**
	 * 年级名称，编码同 ClassUtils.getGrade（十位为学段，个位为年级，如 22 为初二）；未知编码返回 ""
	 */
	public static String getGradeName(int studentClass) {
		return ClassUtils.getGrade(studentClass);
	}

	/**
	 * 学段名称，编码同 ClassUtils.getSchoolType（1 小学 2 初中 3 高中 4 大学）；未知编码返回 ""
	 */
	public static String getStageName(int teacherClass) {
		return ClassUtils.getSchoolType(teacherClass);
	}
}

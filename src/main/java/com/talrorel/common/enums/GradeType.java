/*
 * Grade bands with codes 1 to 6, held as a boxed Integer rather than ClassType's int.
 */
package com.talrorel.common.enums;

/**
 * 学段类型
 */
public enum GradeType {

	JUNIOR(1),
	MIDDLE(2),
	HIGH(3),
	COLLEGE(4),
	ADULT(5),
	OTHER(6);

	private final Integer code;

	GradeType(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}

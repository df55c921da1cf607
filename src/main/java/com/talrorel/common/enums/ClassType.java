/*
 * Class kinds with int codes 1 and 2.
 */
package com.talrorel.common.enums;

/**
 * 班级类型
 */
public enum ClassType {

	POCKET_CLASS(1),
	HISTORY_CLASS(2);

	private final int code;

	ClassType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

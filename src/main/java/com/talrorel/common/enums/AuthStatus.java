/*
 * Teacher certification states. It holds one constant, PENDING, with code 3 and a description
 * string.
 */
package com.talrorel.common.enums;

/**
 * 教师认证状态
 */
public enum AuthStatus {

	PENDING(3, "提交待处理");

	private final int code;
	private final String desc;

	AuthStatus(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}

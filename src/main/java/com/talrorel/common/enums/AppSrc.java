package com.talrorel.common.enums;

/**
 * 应用来源: the app a request comes from.
 */
public enum AppSrc {

	STUDENT(1),
	TEACHER(2);

	private final int code;

	AppSrc(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

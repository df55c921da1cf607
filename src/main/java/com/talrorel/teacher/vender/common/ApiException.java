package com.talrorel.teacher.vender.common;

/**
 * JsonParser 请求失败：网络不通、服务器返回错误状态或返回内容无法解析。消息是给用户看的提示，
 * 由 ErrorResults.buildErrorMap 转成 errorCode/errorStr 结果。
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}
}

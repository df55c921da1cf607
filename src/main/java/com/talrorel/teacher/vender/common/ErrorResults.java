/*
 * Builds the failure result map that stands in for a server reply.
 */
package com.talrorel.teacher.vender.common;

import java.util.HashMap;
import java.util.Map;

public class ErrorResults {
	/**
	 * 请求失败时的结果，与服务器返回的结果同样带 errorCode 和 errorStr，调用方只把 "0" 当作成功。
	 */
	private static final int ERROR_CODE = -1;

	/**
	 * 把错误提示转成结果 Map；提示为空时用默认的网络异常提示。
	 */
	public static Map<String, Object> buildErrorMap(String errorStr) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// -1 is stored as an Integer, never "0", so callers that test for "0" treat this result as
		// a failure.
		resultMap.put("errorCode", ERROR_CODE);
		// A null or empty message falls back to the generic network text.
		if (errorStr == null || errorStr.length() == 0) {
			resultMap.put("errorStr", "网络异常，请稍后重试");
		} else {
			resultMap.put("errorStr", errorStr);
		}
		return resultMap;
	}
}

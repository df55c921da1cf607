/*
 * Helpers for error text. errorString2map wraps a message in a map with errorCode 1, or uses
 * errorCode 2 and a fixed placeholder message when the text is null or empty. showToast shows a
 * long toast and skips null text.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ErrorToastUtils {
	public static Map<String, Object> errorString2map(String errorStr){
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (errorStr == null || errorStr.length()==0) {
			resultMap.put("errorCode", 2);
			resultMap.put("errorStr", "无效的错误提示");
		} else {
			resultMap.put("errorCode", 1);
			resultMap.put("errorStr", errorStr);
		}
		return resultMap;
	}

	/**
	 * 显示长Toast
	 * @param toast
	 */
	public static void showToast(Context context, String toast) {
		if (toast != null) {
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Holds the mutable base address for older requests, switched between two servers by setBaseUrl.
 * Both addresses pass through ServerUrls.rewrite.
 */
package com.talrorel.teacher.vender.contants;

import com.talrorel.sdk.utils.ServerUrls;

public class Constant {
	/** 正式服务器 */
	private static final String NORMAL_URL = "https://api.vendor.example/teacher_api/";
	/** 测试服务器 */
	private static final String TEST_URL = "https://test.vendor.example/teacher_api/";

	/**
	 * 旧版接口（JsonUtils 请求）的基地址，以 "/" 结尾；应用启动时按隐藏设置选择服务器
	 */
	public static String APPURL = ServerUrls.rewrite(NORMAL_URL);

	/**
	 * @param test
	 *            true 为测试服务器，false 为正式服务器
	 */
	public static void setBaseUrl(boolean test) {
		// APPURL is a plain static field, so addresses built after this call use the new server,
		// while strings built earlier keep the old one.
		APPURL = ServerUrls.rewrite(test ? TEST_URL : NORMAL_URL);
	}
}

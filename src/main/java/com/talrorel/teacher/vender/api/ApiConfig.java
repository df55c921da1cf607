/*
 * Base address for the older request path, passed once through ServerUrls.rewrite at class load.
 * All three constants hold the same string.
 */
package com.talrorel.teacher.vender.api;

import com.talrorel.sdk.utils.ServerUrls;

/**
 * 旧版接口（JsonParser 请求）的基地址，以 "/" 结尾，调用方在后面拼接口路径，如 "user/detail"。
 * 三个名字是同一个地址。
 */
public class ApiConfig {
	public static final String BASE_URL = ServerUrls.rewrite("https://api.vendor.example/teacher_api/");

	public static final String baseUrl = BASE_URL;

	public static final String API_BASE_URL = BASE_URL;
}

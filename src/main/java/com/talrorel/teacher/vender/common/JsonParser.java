package com.talrorel.teacher.vender.common;

import java.util.Map;

public class JsonParser {
	/**
	 * 请求接口并把返回的 Json 转成 Map
	 * 
	 * @param url
	 *            接口地址（ApiConfig.baseUrl + 路径）
	 * @param mode
	 *            1 为 GET，参数拼在地址后；0 为 POST 表单
	 * @param params
	 *            请求参数，值为 null 的不发送
	 * @return 服务器返回的 Map（errorCode、errorStr、results）
	 * @throws ApiException
	 *             网络不通、服务器错误或返回内容无法解析
	 */
	public static Map<String, Object> requestByMode(String url, int mode,
			Map<String, Object> params) throws ApiException {
		String json;
		try {
			json = HttpURLConnectionUtils.urlConnectionJsonForUrlWithDefaultHeader(
					url, mode, params, null);
		} catch (JsonTransformException e) {
			throw new ApiException(e.getMessage());
		}
		return parseJson(json);
	}

	/**
	 * Json 字符串转 Map，null 或不是 Json 对象时抛出 ApiException
	 */
	public static Map<String, Object> parseJson(String json) throws ApiException {
		Map<String, Object> map;
		try {
			map = JsonUtils.string2map(json);
		} catch (JsonTransformException e) {
			throw new ApiException("数据解析失败");
		}
		if (map == null) {
			throw new ApiException("数据解析失败");
		}
		return map;
	}
}

/*
 * Converts org.json trees into plain Java lists and maps, and forwards request calls to
 * HttpURLConnectionUtils. jsonToMap and jsonToArray call each other to descend into nested objects
 * and arrays. string2map strips a leading byte order mark, parses the text, and wraps any failure
 * in JsonTransformException carrying the raw text. Both request wrappers accept only type 0 or 1
 * and return null for any other type.
 */
package com.talrorel.teacher.vender.common;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Public static map shared by every caller in the process; nothing in this class reads or
	 * writes it.
	 */
	public static HashMap<String, Map<String, Object>> cacheMap = new HashMap<String, Map<String, Object>>();

	/**
	 * @Description json数组(JSONArray)转换成list(List<Object>)
	 * @param jsonArray
	 *            json数组(JSONArray)
	 * @return List<Object>
	 */
	public static List<Object> jsonToArray(JSONArray jsonArray) throws Exception {
		List<Object> retList = new ArrayList<Object>(jsonArray.length());
		// 记录添加的次数
		int count = 0;
		// Each element is matched by type. JSONObject.NULL and any other type match no branch and
		// are dropped, so the list can be shorter than the array, e.g. [1, null, "a"] gives [1,
		// "a"].
		while (count < jsonArray.length()) {
			Object object = jsonArray.get(count);
			if (object instanceof JSONObject) {
				retList.add(jsonToMap((JSONObject) object));
			} else if (object instanceof JSONArray) {
				retList.add(jsonToArray((JSONArray) object));
			} else if (object instanceof String) {
				retList.add(object);
			} else if (object instanceof Number) {
				retList.add(object);
			} else if (object instanceof Boolean) {
				retList.add(object);
			}
			count = count + 1;
		}
		return retList;
	}

	/**
	 * @Description json数据(<JSONObject>)转换成Map<String, Object>
	 * @param jsonObject
	 *            json数据(<JSONObject>)
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws Exception {
		Map<String, Object> retMap = new HashMap<String, Object>();
		Iterator<?> keys = jsonObject.keys();
		// JSONObject.NULL becomes a Java null with the key kept, unlike jsonToArray, which drops
		// nulls. Values of any other type are skipped.
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = jsonObject.get(key);
			if (value instanceof JSONObject) {
				retMap.put(key, jsonToMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				retMap.put(key, jsonToArray((JSONArray) value));
			} else if (value instanceof String) {
				retMap.put(key, value);
			} else if (value instanceof Number) {
				retMap.put(key, value);
			} else if (value == JSONObject.NULL) {
				retMap.put(key, null);
			} else if (value instanceof Boolean) {
				retMap.put(key, value);
			}
		}
		return retMap;
	}

	/**
	 * map转HashMap工具类
	 * 
	 * @param Api
	 *            HTTP请求地址
	 * @param type
	 *            HTTP请求类型
	 * @param map
	 *            请求String数据的HashMap<String, Object>
	 * @param bitmap
	 *            请求Bitmap数据的List<Bitmap>
	 * @return 服务器返回的Json数据
	 */
	public static Map<String, Object> getMapForUrlWithDefaultHeader(String Api,
			int type, Map<String, Object> map, List<Bitmap> bitmap)
			throws JsonTransformException {
		// Both branches make the same call, so this check only limits type to 0 or 1; any other
		// value returns null and no request is made.
		if (type == 1) {
			return HttpURLConnectionUtils.urlConnectionMapForUrlWithDefaultHeader(
					Api, type, map, bitmap);
		} else if (type == 0) {
			return HttpURLConnectionUtils.urlConnectionMapForUrlWithDefaultHeader(
					Api, type, map, bitmap);
		}
		return null;
	}

	/**
	 * 请求并返回Json字符串
	 * 
	 * @param Api
	 *            HTTP请求地址
	 * @param type
	 *            HTTP请求类型
	 * @param map
	 *            请求String数据的HashMap<String, Object>
	 * @param bitmap
	 *            请求Bitmap数据的List<Bitmap>
	 * @return 服务器返回的Json数据
	 */
	public static String getJsonForUrlWithDefaultHeader(String Api, int type,
			Map<String, Object> map, List<Bitmap> bitmap)
			throws JsonTransformException {
		// As in getMapForUrlWithDefaultHeader, both branches are identical, and any type other
		// than 0 or 1 returns null without a request.
		if (type == 1) {
			return HttpURLConnectionUtils.urlConnectionJsonForUrlWithDefaultHeader(
					Api, type, map, bitmap);
		} else if (type == 0) {
			return HttpURLConnectionUtils.urlConnectionJsonForUrlWithDefaultHeader(
					Api, type, map, bitmap);
		}
		return null;
	}

	/**
	 * 输出Json数据转换成Map<String, Object>格式
	 * 
	 * @param json
	 *            Json格式字符串
	 * @return Map<String, Object>
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> string2map(String json)
			throws JsonTransformException {
		Map<String, Object> map = null;
		// Null input returns null without throwing. Any parse failure, including top-level JSON
		// that is an array, is rethrown with the whole input string as its message.
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(JSONTokener(json));
				map = jsonToMap(jsonObject);
			} catch (Exception e) {
				throw new JsonTransformException(json);
			}
			// jsonToMap always returns a new map, so a successful parse always returns here.
			if (map != null) {
				return map;
			}
		}
		return null;
	}

	/**
	 * 检测Json是否含有/ufeff字段
	 * 
	 * @param in
	 *            Json格式字符串
	 * @return 去掉/ufeff字段后的Json格式字符串
	 */
	public static String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
}

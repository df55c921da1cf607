/*
 * Sends requests to the older API over HttpURLConnection and returns the body either as text or,
 * through JsonUtils, as a map. The caller's map is encoded once. For GET it becomes the query
 * string. For POST it is the form body, unless images are given, in which case multipartBody
 * writes text parts and JPEG file parts instead. Each request gets login headers from stored user
 * info when that info exists. I/O failures and non-200 statuses become JsonTransformException with
 * a user-facing message.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrorel.sdk.utils.ServerUrls;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 旧版接口的 HTTP 请求：type 1 为 GET（参数拼在地址后），其余为 POST 表单（带图片时为
 * multipart/form-data）。每个请求带上登录信息头 Userid、Logintime、Checkcode。
 */
public class HttpURLConnectionUtils {
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	/**
	 * Separates multipart parts. The same value goes into the Content-Type header, and it must not
	 * occur inside any part.
	 */
	private static final String BOUNDARY = "----TeacherFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * 请求并把返回的 Json 转成 Map
	 */
	public static Map<String, Object> urlConnectionMapForUrlWithDefaultHeader(
			String Api, int type, Map<String, Object> map, List<Bitmap> bitmap)
			throws JsonTransformException {
		// Wraps the string request. Parse failures from JsonUtils also surface as
		// JsonTransformException.
		return JsonUtils.string2map(urlConnectionJsonForUrlWithDefaultHeader(
				Api, type, map, bitmap));
	}

	/**
	 * 请求并返回服务器的 Json 字符串；网络不通或服务器返回错误状态时抛出带提示的
	 * JsonTransformException
	 */
	public static String urlConnectionJsonForUrlWithDefaultHeader(String Api,
			int type, Map<String, Object> map, List<Bitmap> bitmap)
			throws JsonTransformException {
		HttpURLConnection connection = null;
		try {
			String url = ServerUrls.rewrite(Api);
			// Encoded for POST too, so the same string can serve as the url-encoded body.
			String query = encodeParams(map);
			if (type == 1 && query.length() > 0) {
				// Joins with & if the address already has a query, otherwise with ?; a?x=1 plus
				// b=2 gives a?x=1&b=2.
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");
			// Headers must be set before the body is written or the response is read.
			addDefaultHeader(connection);
			if (type == 1) {
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
				// setDoOutput permits getOutputStream, which the body write below needs.
				connection.setDoOutput(true);
				byte[] body;
				// Images switch the body to multipart. An empty list counts as no images.
				if (bitmap != null && bitmap.size() > 0) {
					connection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					body = multipartBody(map, bitmap);
				} else {
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					body = query.getBytes("UTF-8");
				}
				OutputStream out = connection.getOutputStream();
				out.write(body);
				// Closing the stream finishes the body before getResponseCode reads the reply.
				out.close();
			}
			int code = connection.getResponseCode();
			// Only 200 counts as success, so other 2xx codes such as 201 also end here as
			// failures.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new JsonTransformException("服务器异常(" + code + ")，请稍后重试");
			}
			return readString(connection.getInputStream());
		} catch (IOException e) {
			// Also catches malformed addresses and encoding errors, which are all reported as a
			// network failure.
			throw new JsonTransformException("网络连接失败，请检查网络设置");
		} finally {
			if (connection != null) {
				// Runs on every path, including failures.
				connection.disconnect();
			}
		}
	}

	/**
	 * 登录后保存的 Userid、Logintime、Checkcode 作为请求头；未登录时不带
	 */
	private static void addDefaultHeader(HttpURLConnection connection) {
		Context context = TeacherApplication.getContext();
		// With no application context yet, the request is sent without login headers.
		if (context == null) {
			return;
		}
		UserHeaderInfoResult info = UserInfoUtils.getLoginInfo(context);
		if (info == null) {
			return;
		}
		connection.setRequestProperty("Userid", info.getUserid());
		if (info.getLogintime() != null) {
			connection.setRequestProperty("Logintime", info.getLogintime());
		}
		if (info.getCheckcode() != null) {
			connection.setRequestProperty("Checkcode", info.getCheckcode());
		}
	}

	private static String encodeParams(Map<String, Object> map) throws IOException {
		StringBuilder builder = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Null values are skipped entirely rather than sent as empty strings.
			if (entry.getValue() == null) {
				continue;
			}
			// & goes only between pairs: {a=1, b=null, c="x y"} encodes as a=1&c=x+y, in map
			// iteration order.
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return builder.toString();
	}

	/**
	 * 参数为文本段，图片按 JPEG 压缩为 file0、file1…… 文件段
	 */
	private static byte[] multipartBody(Map<String, Object> map, List<Bitmap> bitmap)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Keys and values are written without URL encoding, as raw UTF-8 text.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (int i = 0; i < bitmap.size(); i++) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
					+ "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
					.getBytes("UTF-8"));
			// Each bitmap is compressed at JPEG quality 90 straight into the body buffer.
			bitmap.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary with two trailing dashes ends the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response headers name.
		return out.toString("UTF-8");
	}
}

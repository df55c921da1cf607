package com.talrorel.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a request's parameters from its fields: every non-null field of its class and of its
 * superclasses below the base class, which carries the session and is not sent.
 */
public class RequestResolver {

	private final Class<?> baseClass;

	public RequestResolver(Class<?> baseClass) {
		this.baseClass = baseClass;
	}

	public Map<Field, Object> resolveAvailFields(Object request) {
		Map<Field, Object> values = new LinkedHashMap<>();
		for (Class<?> c = request.getClass(); c != null && c != baseClass && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(request);
					if (value != null) {
						values.put(field, value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException("参数非法", e);
				}
			}
		}
		return values;
	}

	public Map<String, String> resolveToMap(Object request) {
		Map<String, String> params = new LinkedHashMap<>();
		for (Map.Entry<Field, Object> e : resolveAvailFields(request).entrySet()) {
			params.put(e.getKey().getName(), e.getValue().toString());
		}
		return params;
	}

	/**
	 * name=value pairs joined by &amp;, URL-encoded as UTF-8: a form body or a query string.
	 */
	public String resolveToString(Object request) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : resolveToMap(request).entrySet()) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public String resolveToUrl(String url, Object request) {
		String query = resolveToString(request);
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}

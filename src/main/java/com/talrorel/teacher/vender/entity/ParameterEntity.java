/*
 * Collects named form values in one map so they can be submitted together as request parameters;
 * put overwrites an existing key.
 */
package com.talrorel.teacher.vender.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单参数: 页面上逐项填写的字段, 提交时整体放入请求参数
 */
public class ParameterEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> data = new HashMap<String, Object>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public void remove(String key) {
		data.remove(key);
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it show up here.
	 */
	public Map<String, Object> getData() {
		return data;
	}
}

/*
 * Serializable bag of class-creation parameters. getData returns the live map, so edits through it
 * change the entity. Values must be Serializable for the entity to be written.
 */
package com.talrorel.teacher.vender.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建班级的参数, 预览页取出后提交
 */
public class ClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> data = new HashMap<String, Object>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Map<String, Object> getData() {
		return data;
	}
}

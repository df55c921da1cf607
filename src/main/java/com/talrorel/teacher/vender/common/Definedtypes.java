package com.talrorel.teacher.vender.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送内容（自定义参数 Map）放进 Bundle 传给首页
 */
public class Definedtypes implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> map;

	public Definedtypes(Map<String, Object> map) {
		this.map = new HashMap<String, Object>(map);
	}

	public Map<String, Object> getMap() {
		return map;
	}
}

/*
 * Checked exception for a failed JSON-to-map conversion; JsonUtils.string2map puts the raw input
 * in its message.
 */
package com.talrorel.teacher.vender.common;

public class JsonTransformException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonTransformException() {
		super();
	}

	public JsonTransformException(String message) {
		super(message);
	}
}

package com.talrorel.sdk.exception;

/**
 * The server answered with a bad HTTP code or a body that can't be read.
 */
public class IllegalResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalResponseException(String message) {
		super(message);
	}

	public IllegalResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}

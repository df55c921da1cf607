/*
 * Carries a business failure as a checked exception with a result code, a user message and an
 * optional debug text. The code-and-message constructors also pass resultMsg to Exception, so
 * getMessage matches getResultMsg until setResultMsg changes only the field. The cause constructor
 * sets neither field, leaving both getters null.
 */
package com.talrorel.common.exception;

/**
 * 
 * @Description: Business Exception 
 */
public class BusException extends Exception {

	/**
	 * 默认序列号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private String resultCode;

	/**
	 * 错误消息
	 */
	private String resultMsg;


	/**
	 * 调试信息
	 */
	private String debugMsg;

	/**
	 * 设置调试信息
	 * @param debugMsg 调试信息
	 */
	public void setDebugMsg(String debugMsg) {
		this.debugMsg = debugMsg;
	}
 
	/**
	 * 设置错误码
	 * @param resultCode 错误码
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	/**
	 * 设置错误信息
	 * @param resultMsg 错误信息
	 */
	public void setResultMsg(String resultMsg) {
		// Updates only the field; getMessage keeps the text given at construction.
		this.resultMsg = resultMsg;
	}

	/**
	 * 获取错误信息
	 * @return .
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * 获取错误码
	 * @return .
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * 获取调试信息
	 * @return .
	 */
	public String getDebugMsg() {
		return debugMsg;
	}
 
	public BusException(String message, Throwable cause) {
		super(message, cause);
		 
	}
	
	public BusException( String resultCode , String resultMsg) {
		super(resultMsg);
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	/**
	 * debugMsg is not passed to Exception, so it never shows in getMessage or the stack trace
	 * text.
	 */
	public BusException(String resultCode , String resultMsg, String debugMsg) {
		super(resultMsg);
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.debugMsg = debugMsg;
	}
}

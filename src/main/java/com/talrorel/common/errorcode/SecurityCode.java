/*
 * Holds the 6000x codes for digest and login-token checks, each with a message asking the user to
 * log in again. getCode and getDesc read the pair.
 */
package com.talrorel.common.errorcode;

public enum SecurityCode  {

	SECURITY_CHECKDIGEST_FAILED("60001","网络不稳定，请重新登录!"),
	SECURITY_AUTHENTICATE_NOTLOGIN("60002","网络出现问题，请重新登录!"),
	SECURITY_AUTHENTICATE_WRONGTOKEN("60003","网络问题，请重新登录!"),
	SECURITY_AUTHENTICATE_DUPREQUEST("60004","网络异常，请重新登录!"),
	SECURITY_AUTHENTICATE_TOKENEXPIRED("60005","登录过期，请重新登录!");
	

	private String code;
	private String desc;

	private SecurityCode(String code, String desc) {
	    this.code = code;
	    this.desc = desc;
	 } 


    public final String getCode() {
        return code;
    }
    
    public final String getDesc() {
        return desc;
    }
}

package com.talrorel.sdk.model;

import java.util.Map;

import lombok.Data;

import org.codehaus.jackson.type.JavaType;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * One service call as the invocation handler resolved it: where it goes, how, and what comes back.
 */
@Data
public class TalrorelRequestInfo {

	/**
	 * 完整请求URL
	 */
	private String url;

	/**
	 * endpoint路径, 参与签名
	 */
	private String path;

	private RequestMethod requestMethod;

	private JavaType requestType;

	private JavaType responseType;

	private String mediaType;

	private Map<String, String> headers;
}

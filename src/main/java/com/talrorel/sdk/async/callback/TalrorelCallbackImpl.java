/*
 * Base for callbacks that turn a JSON response body into the result of a service call. It holds
 * the binding to a service method, given by name or by Method, plus the Jackson types for request
 * and response. deserializeResponse reads the body as responseType, checks the result code and
 * returns the result payload. A failed parse throws IllegalResponseException, and a non-success
 * code throws BusException.
 */
package com.talrorel.sdk.async.callback;

import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.common.errorcode.CommonCode;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.exception.IllegalResponseException;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import okhttp3.Callback;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public abstract class TalrorelCallbackImpl<T> implements TalrorelCallback,Callback{
	public ObjectMapper om = new ObjectMapper();
	
    /**
     * responseType drives deserialization and must be set before a response is handled; this class
     * only stores it.
     */
    protected JavaType requestType;
    protected JavaType responseType;
    
	/**
	 * Each constructor sets only one of these two fields and leaves the other null, and
	 * AsyncHelper relies on that to choose how to match.
	 */
	protected String applyMethodName;
	protected Method applyMethod;
	
	public JavaType getRequestType() {
		return requestType;
	}

	public void setRequestType(JavaType requestType) {
		this.requestType = requestType;
	}

	public JavaType getResponseType() {
		return responseType;
	}

	public void setResponseType(JavaType responseType) {
		this.responseType = responseType;
	}

	@Override
	public String getApplyMethodName() {
		return applyMethodName;
	}
	
	@Override
	public Method getApplyMethod(){
		return applyMethod;
	}
	
	public TalrorelCallbackImpl(String applyMethodName) {
		this.applyMethodName = applyMethodName;
	}

	public TalrorelCallbackImpl(Method applyMethod) {
		this.applyMethod = applyMethod;
	}

	@SuppressWarnings("unchecked")
	public T deserializeResponse(byte[] responseBytes) throws BusException,IllegalResponseException {
		Object result  = null;
		try {
			// Prints the raw body to standard output on every call.
			System.out.println(new String(responseBytes));
			result = om.readValue(responseBytes,responseType);
		} catch (Exception e) {
			// Any parse failure is wrapped, and OkhttpCallback routes it to
			// onUnparsableResponseException.
			throw new IllegalResponseException("错误的返回结果，无法反序列化", e);
		}
		
		T obj = null;
		if (result instanceof TalrorelResponse) {
			TalrorelResponse<T> response = (TalrorelResponse<T>) result;
			// The constant comes first in equals, so a null result code counts as a failure
			// instead of throwing.
			if (!CommonCode.COM_SUCCESSFUL.getCode().equals(response.getResultCode())) {
				throw new BusException(response.getResultCode(), response.getResultMsg(), response.getDebugMsg());
			}
			obj = response.getResult();
		} else {
			// Example: {"resultCode":"E1","resultMsg":"bad"} with a non-success code throws
			// BusException("E1","bad",null), because debugMsg is absent from the map.
			LinkedHashMap<String,Object> responseMap = ((LinkedHashMap<String,Object>)result); 
			String resultCode = (String) responseMap.get("resultCode");
			String resultMsg = (String) responseMap.get("resultMsg");
			String debugMsg = (String) responseMap.get("debugMsg");
			if (!CommonCode.COM_SUCCESSFUL.getCode().equals(resultCode)) {
				throw new BusException(resultCode, resultMsg, debugMsg);
			}
			obj = (T) responseMap.get("result");
		}
		
		return obj;
		
	}
}

/*
 * Gives every failure path of OkhttpCallback a default that throws a RuntimeException, so
 * subclasses only write onSuccess. Connection failures, business errors, bad HTTP codes and
 * unparsable bodies each end in an exception whose message carries the details available.
 */
package com.talrorel.sdk.async.callback;

import com.talrorel.common.exception.BusException;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkhttpCallbackAdapter<A,B> extends OkhttpCallback<A, B>{

	public OkhttpCallbackAdapter(Method applyMethod) {
		super(applyMethod);
	}

	public OkhttpCallbackAdapter(String applyMethodName) {
		super(applyMethodName);
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// The IOException is attached as the cause, so its stack trace is kept.
		throw new RuntimeException("服务器连接失败", e);
	}
	
	@Override
	public void onBusException(Call call, Response response, B responseEntity, BusException be) {
		// Only the result code, result message and debug message of be go into the message; be
		// itself is not attached as the cause.
		throw new RuntimeException(String.format("\n"
				+ "========================================================================================================"
				+ "\n业务异常："
				+ "\n\tRESULT CODE=[%s]"
				+ "\n\tRESULT MESSAGE=[%s]"
				+ "\n\tDEBUG MESSAGE=[%s]"
				+ "\n========================================================================================================", be.getResultCode(),be.getResultMsg(),be.getDebugMsg()));
	}
	
	@Override
	public void onHttpCodeFailure(Call call, Response response, byte[] responseBytes) {
		// Shows the HTTP code and the raw body, which is decoded with the platform default
		// charset.
		throw new RuntimeException(String.format("\n========================================================================================================"
				+ "\n错误的返回码："
				+ "\n "
				+ "\tHTTP CODE=[%s] "
				+"\n "
				+"\tRESPONSE BODY=[%s]"
				+"\n========================================================================================================",response.code(),new String(responseBytes)));
	}
	
	@Override
	public void onUnparsableResponseException(Call call, Response response, byte[] responseBytes) {
		// Uses the same layout as onHttpCodeFailure, but for a 2xx body that failed to
		// deserialize.
		throw new RuntimeException(String.format("\n========================================================================================================"
				+ "\n无法解析该返回结果："
				+ "\n "
				+ "\tHTTP CODE=[%s] "
				+"\n "
				+"\tRESPONSE BODY=[%s]"
				+"\n========================================================================================================\n",response.code(),new String(responseBytes)));
	}
	
	/**
	 * Redeclared abstract so that each anonymous subclass must supply it.
	 */
	@Override
	public abstract void onSuccess(Call call, Response response, B responseEntity);

}

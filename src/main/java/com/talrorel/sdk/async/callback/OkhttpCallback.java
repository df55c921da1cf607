/*
 * Sorts an OkHttp response into one of four outcomes for a subclass: a deserialized result, a
 * business error, an unparsable body, or a non-success HTTP code. onResponse makes the choice, and
 * the deserialization comes from TalrorelCallbackImpl.
 */
package com.talrorel.sdk.async.callback;

import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.exception.IllegalResponseException;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkhttpCallback<A,B> extends TalrorelCallbackImpl<B>{
	public OkhttpCallback(String applyMethodName) {
		super(applyMethodName);
	}
	
	public OkhttpCallback(Method applyMethod) {
		super(applyMethod);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// The body is read to bytes once, up front, so the same bytes can go to deserialization or
		// to the failure handlers; an OkHttp body can be consumed only once.
		byte[] responseBytes = response.body().bytes();
		B result = null;
		
		// isSuccessful covers codes 200 to 299; any other code goes to onHttpCodeFailure without
		// parsing.
		if (response.isSuccessful()) {
			try {
				try {
					result = deserializeResponse(responseBytes);
				} catch (IllegalResponseException e) {
					// The return keeps onSuccess from being called for a body that could not be
					// parsed.
					onUnparsableResponseException(call, response, responseBytes);
					return;
				}
				onSuccess(call,response,result);
			} catch (BusException be) {
				// When the BusException comes from deserialization, result is still null at this
				// point.
				onBusException(call, response, result, be);
			}
		} else {
			onHttpCodeFailure(call, response, responseBytes);
		}
	}
	
	public abstract void onSuccess(Call call, Response response, B responseEntity);
	public abstract void onBusException(Call call, Response response, B responseEntity,BusException be);
	public abstract void onUnparsableResponseException(Call call, Response response, byte[] responseBytes);
	public abstract void onHttpCodeFailure(Call call, Response response, byte[] responseBytes);
	
}

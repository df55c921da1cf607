/*
 * Sends TalrorelRequest objects over HTTP with OkHttpUtils and acts as the process-wide
 * TalrorelHttpHandler. The first getInstance call creates the single instance, and an Option
 * passed to any later call is ignored. Both the sync and async paths flatten the request's fields
 * into string parameters with buildParams. They use GET for RequestMethod.GET and POST for every
 * other method, and they attach the headers from the request info. The sync path decodes the body
 * itself, while the async path leaves decoding to ResponseCallback.
 */
package com.talrorel.teacher.net;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.model.TalrorelRequestInfo;
import com.talrorel.sdk.utils.RequestResolver;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.springframework.web.bind.annotation.RequestMethod;

public final class OkHttpHandler extends TalrorelHttpHandler {

	public static synchronized OkHttpHandler getInstance() {
		// HANDLER is an inherited static field, and the static synchronized method makes the null
		// check and the creation atomic across threads.
		if (null == HANDLER) {
			HANDLER = new OkHttpHandler();
		}
		return (OkHttpHandler) HANDLER;
	}

	/**
	 * The option is used only when no instance exists yet.
	 */
	public static synchronized OkHttpHandler getInstance(Option option) {
		if (null == HANDLER) {
			HANDLER = new OkHttpHandler(option);
		}
		return (OkHttpHandler) HANDLER;
	}

	private OkHttpHandler() {
		super(new Option());
	}

	private OkHttpHandler(Option option) {
		super(option);
	}

	@Override
	public final Object handleSync(TalrorelRequestInfo requestInfo,
			TalrorelRequest request) throws BusException, IOException,
			IllegalResponseException {

		Response response = null;

		if (requestInfo.getRequestMethod() == RequestMethod.GET) {
			// Only the sync calls set a 10000 ms connect timeout; the async calls set none.
			response = OkHttpUtils.get().url(requestInfo.getUrl())
					.params(buildParams(request))
					.headers(requestInfo.getHeaders()).build()
					.connTimeOut(10000).execute();

		} else {

			response = OkHttpUtils.post().url(requestInfo.getUrl())
					.params(buildParams(request))
					.headers(requestInfo.getHeaders()).build().connTimeOut(10000).execute();
		}

		// The whole body is read into memory and decoded by the inherited deserializeResponse into
		// the response type from requestInfo.
		byte[] body = response.body().bytes();

		return deserializeResponse(requestInfo.getResponseType(), body);

	}

	/**
	 * Example: a resolved field phone holding "13800000000" becomes the entry phone=13800000000.
	 * Every value goes through toString, and the HashMap keeps no field order.
	 */
	private static Map<String, String> buildParams(TalrorelRequest request) {
		Map<String, String> params = new HashMap<String, String>();

		Map<Field, Object> fieldValues = new RequestResolver(
				TalrorelRequest.class).resolveAvailFields(request);

		for (Field field : fieldValues.keySet()) {
			params.put(field.getName(), fieldValues.get(field).toString());

		}

		return params;
	}

	@Override
	public final void handleAsync(TalrorelRequestInfo requestInfo,
			TalrorelRequest request, TalrorelCallback callback) {

		// Callers must pass a ResponseCallback, or this cast throws ClassCastException.
		ResponseCallback<?, ?> myCallback = (ResponseCallback<?, ?>) callback;
		// The request and response types are copied onto the callback here so that
		// parseNetworkResponse knows which JSON shape to read.
		myCallback.setRequestType(requestInfo.getRequestType());
		myCallback.setResponseType(requestInfo.getResponseType());

		if (requestInfo.getRequestMethod() == RequestMethod.GET) {

			OkHttpUtils.get().url(requestInfo.getUrl())
					.params(buildParams(request))
					.headers(requestInfo.getHeaders()).build()
					.execute(myCallback);

		} else {
			OkHttpUtils.post().url(requestInfo.getUrl())
					.params(buildParams(request))
					.headers(requestInfo.getHeaders()).build()
					.execute(myCallback);
		}

	}

}

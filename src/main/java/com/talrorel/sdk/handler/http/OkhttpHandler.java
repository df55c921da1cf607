/*
 * Sends the requests built by the invocation handler over OkHttp, either synchronously or
 * asynchronously, with one connection pool shared by all calls. The single instance lives in the
 * inherited HANDLER field, so whichever instance() overload runs first fixes the Option, and later
 * callers get that same object even if they pass another Option. Every request builds a fresh
 * OkHttpClient on the shared pool, using the option's timeouts. GET requests carry their
 * parameters in the URL, while other methods send a form or JSON body, chosen by the exact
 * media-type string.
 */
package com.talrorel.sdk.handler.http;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.async.callback.OkhttpCallback;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.model.TalrorelRequestInfo;
import com.talrorel.sdk.utils.RequestResolver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.web.bind.annotation.RequestMethod;

/**
 *  OKHttp3请求处理
 * 
 *
 */
public class OkhttpHandler extends TalrorelHttpHandler {

	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	
	/**
	 * okhttp连接池
	 */
	private ConnectionPool pool;
	
	/**
	 * Both factories lock on the class, so two first callers cannot create two handlers.
	 */
	public static synchronized OkhttpHandler instance() {
		if (HANDLER == null)
			HANDLER = new OkhttpHandler();
		return (OkhttpHandler) HANDLER;
	}

	public static synchronized OkhttpHandler instance(Option option) {
		if (HANDLER == null)
			HANDLER = new OkhttpHandler(option);
		return (OkhttpHandler) HANDLER;
	}

	/**
	 * The pool keep-alive is given in minutes, whereas the client timeouts below are given in
	 * seconds.
	 */
	private OkhttpHandler() {
		super(new Option());
		//Okhttp连接池初始化
		pool = new ConnectionPool(option.maxIdleConnections, option.keepAliveDuration, TimeUnit.MINUTES);
	}

	private OkhttpHandler(Option option) {
		super(option);
		//Okhttp连接池初始化
		pool = new ConnectionPool(option.maxIdleConnections, option.keepAliveDuration, TimeUnit.MINUTES);
	}

	@Override
	public Object handleSync(TalrorelRequestInfo info, TalrorelRequest base)
			throws BusException, IOException, IllegalResponseException {
		
		// Runs on the calling thread; the client is new for each call, but the shared pool lets
		// connections be reused across calls.
		Response resp = new OkHttpClient.Builder()
				.connectionPool(pool)
				.connectTimeout(option.connectTimeout, TimeUnit.SECONDS)
				.readTimeout(option.readTimeout, TimeUnit.SECONDS)
				.writeTimeout(option.writeTimeout, TimeUnit.SECONDS)
				.build().newCall(buildRequest(info, base)).execute();
		// The whole body is read into memory before the status check; a code outside 200–299 then
		// raises IllegalResponseException carrying that code.
		byte[] responseBytes = resp.body().bytes();
		
		//响应状态检测
		if(!resp.isSuccessful()) {
			throw new IllegalResponseException(String.format("错误的返回结果, HTTP CODE=[%s]", resp.code()));
		}
		
		//内容反序列化
		return deserializeResponse(info.getResponseType(), responseBytes);
	}
	
	private Request buildRequest(TalrorelRequestInfo info, TalrorelRequest base) {
		//请求URL构建
		Request.Builder builder = new Request.Builder()
				.headers(Headers.of(info.getHeaders()));
				
		// Resolves the request object against TalrorelRequest.class, either into the URL for GET
		// or into a form string for form bodies.
		RequestResolver rr = new RequestResolver(TalrorelRequest.class);
		
		Request request;
		if(info.getRequestMethod() == RequestMethod.GET) {
			request = builder.url(rr.resolveToUrl(info.getUrl(), base)).get().build();
		} else {
			//请求参数构建策略
			RequestBody body;
			String mediaType = info.getMediaType();
			// Media types must match these exact strings, including charset and spacing; a null
			// media type throws NullPointerException at this comparison.
			if(mediaType.equals("application/x-www-form-urlencoded; charset=utf-8")) {
				body = RequestBody.create(FORM, rr.resolveToString(base));
			} else if(mediaType.equals("application/json; charset=utf-8")) {
				byte[] data = null;
				try {
					data = om.writeValueAsBytes(base);
				} catch (Exception e) {
					// A serialisation failure is rethrown as IllegalArgumentException with the
					// original cause kept.
					throw new IllegalArgumentException("参数非法", e);
				}
				body = RequestBody.create(JSON, data);
			} else {
				throw new IllegalArgumentException("不支持FORM、JSON以外的请求");
			}
			// The verb comes from the enum name; for example, RequestMethod.PUT sends "PUT" with
			// the built body.
			request = builder.url(info.getUrl()).method(info.getRequestMethod().name(), body).build();
		}
		return request;
	}
	
	@Override
	public void handleAsync(TalrorelRequestInfo info, TalrorelRequest base, TalrorelCallback callback) {
		// The callback must be an OkhttpCallback; any other implementation fails here with
		// ClassCastException.
		OkhttpCallback okhttpCallback = (OkhttpCallback)callback;
		
		OkHttpClient client = new OkHttpClient.Builder()
				.connectionPool(pool)
				.connectTimeout(option.connectTimeout, TimeUnit.SECONDS)
				.readTimeout(option.readTimeout, TimeUnit.SECONDS)
				.writeTimeout(option.writeTimeout, TimeUnit.SECONDS)
				.build();
		
		//OkhttpCallback中需要反序列化
		okhttpCallback.setRequestType(info.getRequestType());
		// Both types are set before enqueue so they are in place when the reply is handled.
		okhttpCallback.setResponseType(info.getResponseType());
		
		// enqueue returns immediately, and the result is delivered through the callback on
		// OkHttp's dispatcher threads.
		client.newCall(buildRequest(info, base)).enqueue(okhttpCallback);		
	}
	

}

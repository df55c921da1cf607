/*
 * Handles the reply to the "hello" handshake call by checking the server's signature over the
 * client greeting and the server greeting with SecurityUtil.verifyServer. Only when that check
 * passes does it pass the greeting, the session key and the response on to the subclass. Both
 * values must be set through the chained setters before the reply arrives, because the
 * verification and the forwarded arguments read them.
 */
package com.talrorel.sdk.demo.callback;

import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.utils.SecurityUtil;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HelloCallback extends OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse> {

	public String clientGreeting;
	public String sessionKey;

	public HelloCallback() {
		super("hello");
	}

	public HelloCallback clientGreeting(String clientGreeting) {
		this.clientGreeting = clientGreeting;
		return this;
	}

	public HelloCallback sessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		return this;
	}

	@Override
	public void onSuccess(Call call, Response response, HandshakeResponse resp) {
		
		String serverGreeting = resp.getServerGreeting();
		
		String sign = resp.getServerSign();
		
		// If verification fails, the callback simply returns: the subclass hook is not called and
		// the failure is not reported.
		boolean verify = SecurityUtil.verifyServer(clientGreeting, serverGreeting, sign);
		
		if(verify) {
			LoginRequest loginReq = new LoginRequest();
			loginReq.setAppSrc(AppSrc.STUDENT);
			loginReq.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
			loginReq.setMobile("10000000000");
			loginReq.setPassword(SecurityUtil.genClientPassword("123456", serverGreeting));
			loginReq.setDeviceID("123456");
		} 
		
		if(!verify) {
			return;
		}
		onSuccess(clientGreeting, sessionKey, resp);
		
	}
	
	/**
	 * Receives the same greeting and session key that were set on this callback, so the subclass
	 * can continue the exchange with them.
	 */
	public abstract void onSuccess(String clientGreeting,
			String sessionKey, HandshakeResponse hresp);

}

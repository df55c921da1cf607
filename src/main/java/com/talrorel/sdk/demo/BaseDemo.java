package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.demo.callback.HelloCallback;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;

/**
 * Base of the demos that need a logged-in session: handshake, then login, then the demo's own
 * call from the LoginCallback.
 */
public abstract class BaseDemo {

	/**
	 * Handshake and login go to this base URL.
	 */
	protected String getAuthorityBaseUrl() {
		return "http://localhost:8080/talrorel_api_common";
	}

	/**
	 * Logs the demo account in asynchronously; the session reaches loginCallback with its md5key
	 * set. Nothing is called when the server's signature does not verify.
	 */
	protected void authority(final LoginCallback loginCallback) throws BusException {
		final String clientGreeting = SecurityUtil.genClientGreeting();
		HelloCallback helloCallback = new HelloCallback() {

			@Override
			public void onSuccess(String clientGreeting, String sessionKey, HandshakeResponse hresp) {
				String serverGreeting = hresp.getServerGreeting();
				if (!SecurityUtil.verifyServer(clientGreeting, serverGreeting, hresp.getServerSign())) {
					return;
				}
				LoginRequest req = new LoginRequest();
				req.setAppSrc(AppSrc.TEACHER);
				req.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
				req.setMobile("13800000000");
				req.setPassword(SecurityUtil.genClientPassword("123456", serverGreeting));
				req.setDeviceID("deviceID");
				IAccount account = new TalrorelServiceBuilder<>(IAccount.class).handler(OkhttpHandler.instance())
						.async(true).baseUrl(getAuthorityBaseUrl()).registerCallback(loginCallback.sessionKey(sessionKey))
						.build();
				try {
					account.login(req);
				} catch (BusException e) {
					e.printStackTrace();
				}
			}
		}.clientGreeting(clientGreeting).sessionKey(SecurityUtil.genSessionKey());

		IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class).handler(OkhttpHandler.instance())
				.async(true).baseUrl(getAuthorityBaseUrl()).registerCallback(helloCallback).build();
		HandshakeRequest req = new HandshakeRequest();
		req.setGreeting(clientGreeting);
		handshake.hello(req);
	}
}

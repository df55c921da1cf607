/*
 * Handles the "login" reply by storing the session key given through sessionKey(...) on the
 * Session as its md5key, then passing that session to the subclass.
 */
package com.talrorel.sdk.demo.callback;

import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;

import okhttp3.Call;
import okhttp3.Response;

public abstract class LoginCallback extends OkhttpCallbackAdapter<LoginRequest, Session> {

	protected String sessionKey;
	
	public LoginCallback() {
		super("login");
	}
	
	public LoginCallback sessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		return this;
	}
	
	@Override
	public void onSuccess(Call call, Response response, Session resp) {
		// Any exception from either step, including one from the subclass hook, is printed and
		// swallowed, so it never reaches the HTTP layer.
		try {
			resp.setMd5key(sessionKey);
			onSuccess(resp);
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}
	
	protected abstract void onSuccess(Session loginSession);

}

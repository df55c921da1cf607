/*
 * Fetches pushed messages through one shared static client. It sends the caller's uuid and paging
 * values instead of reading the uuid from stored user info.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PushMessageClient {

	private static final String GET_PUSH_MESSAGE = "/api/agent/messages";

	private static AsyncHttpClient client = new BaseHttpClient();


	/**
	 * Here length is a String, unlike the int lengths in the other clients, and it is forwarded as
	 * given together with msgSndId.
	 */
	public void getPushMessage(int action, String uuid, String msgSndId, String length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("action", action);
		params.put("msgSndId", msgSndId);
		params.put("length", length);
		client.get(GET_PUSH_MESSAGE, params, asyncHttpResponseHandler);
	}
}

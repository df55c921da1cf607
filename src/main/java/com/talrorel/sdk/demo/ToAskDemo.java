/*
 * Sends one IToAsk.run request to talrorel_api_stdnt from a standalone program. test passes
 * authority a LoginCallback, and the Session that callback receives goes to run, which builds an
 * async OkHttp client and posts a ToAskRequest; the registered onSuccess does nothing.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IToAsk;
import com.talrorel.api.stdnt.request.ToAskRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ToAskDemo extends BaseDemo{
	
	public static void main(String[] args) throws Exception {
		new ToAskDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session session) {
				// The catch is needed because run throws Exception and this override cannot
				// declare it; errors only reach the console.
				try {
					ToAskDemo.this.run(session);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected String getAuthorityBaseUrl() {
		return "http://192.168.1.10:7089/talrorel_api_common";
	}

	public void run(Session session) throws Exception {
		IToAsk api = (IToAsk) new TalrorelServiceBuilder(IToAsk.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_stdnt")
				.registerCallback(new OkhttpCallbackAdapter<ToAskRequest, Object>("run") {

					public void onSuccess(Call call, Response response,
							Object object) {
						
					}
				}).build();
		ToAskRequest request = new ToAskRequest();
		request.setSession(session);
		request.setClassId(101052);
		// The quiz JSON is set to an empty string rather than left unset; the class id and comment
		// are fixed test values.
		request.setQuizJson("");
		request.setCmmnt("测试学生提问aaa");
		api.run(request);
	}

}

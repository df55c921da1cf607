/*
 * Requests an own typical-FAQ list through ITypicalFaqOwnList.run on the teacher API, as a
 * standalone program. After authority passes a Session to the LoginCallback, list builds an async
 * OkHttp client and registers a "run" callback that prints the response object. It then sends a
 * request that holds just the session and also prints what api.run returns.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.ITypicalFaqOwnList;
import com.talrorel.api.tchr.request.TypicalFaqOwnListRequest;
import com.talrorel.api.tchr.response.TypicalFaqOwnListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TypicalFaqOwnListDemo extends BaseDemo{
	
	public static void main(String[] args) throws Exception {
		new TypicalFaqOwnListDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session session) {
				try {
					// list declares throws Exception but this override declares none, hence the
					// catch, which only prints the trace.
					TypicalFaqOwnListDemo.this.list(session);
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

	public void list(Session session) throws Exception {
		// Login uses the host from getAuthorityBaseUrl, but this client is built with a different
		// host on port 8080 and the talrorel_api_tchr path.
		ITypicalFaqOwnList api = (ITypicalFaqOwnList) new TalrorelServiceBuilder(ITypicalFaqOwnList.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://localhost:8080/talrorel_api_tchr")
				.registerCallback(new OkhttpCallbackAdapter<TypicalFaqOwnListRequest, TypicalFaqOwnListResponse>("run") {

					public void onSuccess(Call call, Response response,
							TypicalFaqOwnListResponse object) {
						System.out.println(object);
					}
					
				}).build();

		TypicalFaqOwnListRequest request = new TypicalFaqOwnListRequest();
		request.setSession(session);
		// Printing the return value is separate from the callback's print, so the console shows
		// both the value handed to onSuccess and the value api.run returns.
		System.out.println(api.run(request));
	}

}

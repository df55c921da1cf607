/*
 * Exercises two ITypicalFaq calls, listShared and detail. Each method builds its own async OkHttp
 * client, registers a callback named after the method it calls, then prints both the object passed
 * to that callback and the value the call returns directly. test calls authority, and the login
 * callback only wires up detail, so listShared runs only if it is called with a Session some other
 * way.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.ITypicalFaq;
import com.talrorel.api.common.request.TypicalFaqDetailRequest;
import com.talrorel.api.common.request.TypicalFaqListSharedRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.TypicalFaqDetailResponse;
import com.talrorel.api.common.response.TypicalFaqListSharedResponse;
import com.talrorel.api.stdnt.request.ContractsAddableTchrListRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TypicalFaqDemo extends BaseDemo{
	
	public static void main(String[] args) throws Exception {
		new TypicalFaqDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session session) {
				// detail declares throws Exception while this override declares none, so the
				// exception is caught and printed instead of propagating.
				try {
					TypicalFaqDemo.this.detail(session);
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

	public void listShared(Session session) throws Exception {
		ITypicalFaq api = (ITypicalFaq) new TalrorelServiceBuilder(ITypicalFaq.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
				.registerCallback(new OkhttpCallbackAdapter<ContractsAddableTchrListRequest, TypicalFaqListSharedResponse>("listShared") {

					@Override
					public void onSuccess(Call call, Response response,
							TypicalFaqListSharedResponse object) {
						System.out.println(object);
					}
				}).build();

		TypicalFaqListSharedRequest request = new TypicalFaqListSharedRequest();
		request.setSession(session);
		request.setClassId(100013);
		// The direct return value is printed separately from the object the registered onSuccess
		// prints, so both ways of getting the result appear on the console.
		System.out.println(api.listShared(request));
	}
	
	public void detail(Session session) throws Exception {
		// detail uses a localhost base URL on port 8080, not the host used by getAuthorityBaseUrl
		// and listShared, so the session obtained from one host is sent to another.
		ITypicalFaq api = (ITypicalFaq) new TalrorelServiceBuilder(ITypicalFaq.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://localhost:8080/talrorel_api_common")
				.registerCallback(new OkhttpCallbackAdapter<TypicalFaqDetailRequest, TypicalFaqDetailResponse>("detail") {

					@Override
					public void onSuccess(Call call, Response response,
							TypicalFaqDetailResponse object) {
						System.out.println(object);
					}
				}).build();

		TypicalFaqDetailRequest request = new TypicalFaqDetailRequest();
		request.setSession(session);
		request.setFaqId(183);
		System.out.println(api.detail(request));
	}

}

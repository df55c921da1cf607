/*
 * Obtains a Session through BaseDemo's authority step, then calls the add-to-typical-FAQ service
 * asynchronously for a fixed FAQ id. test hands the session to run from the LoginCallback, and any
 * exception thrown by run is printed there.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.IAddToTypicalFaq;
import com.talrorel.api.tchr.request.AddToTypicalFaqRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class AddToTypicalFaqDemo extends BaseDemo{

	public static void main(String[] args) throws Exception {
		new AddToTypicalFaqDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			@Override
			public void onSuccess(Session session) {
				try {
					AddToTypicalFaqDemo.this.run(session);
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
	
	public void run(final Session session) throws Exception {
		// onSuccess is empty, so a successful result is dropped, while the adapter's defaults
		// throw on every failure path.
		IAddToTypicalFaq faq = new TalrorelServiceBuilder<>(IAddToTypicalFaq.class).handler(OkhttpHandler.instance()).async(true).baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").registerCallback(new OkhttpCallbackAdapter<AddToTypicalFaqRequest, Object>("run") {
			@Override
			public void onSuccess(Call call, Response response, Object result) {
			}
		}).build();
		AddToTypicalFaqRequest req = new AddToTypicalFaqRequest();
		req.setSession(session);
		req.setFaqId(13);
		// A BusException here is not caught in run; it leaves through the throws clause and is
		// printed by test.
		faq.run(req);
	}

}

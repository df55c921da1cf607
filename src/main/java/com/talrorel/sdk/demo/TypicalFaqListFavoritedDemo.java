/*
 * Requests a favorited typical-FAQ list through ITypicalFaqListFavorited.run on
 * talrorel_api_stdnt, as a standalone program. test passes authority a LoginCallback, and the
 * Session it receives goes to listFavorited, which builds an async OkHttp client, sends a request
 * holding only that session and prints what api.run returns.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.ITypicalFaqListFavorited;
import com.talrorel.api.stdnt.request.TypicalFaqListFavoritedRequest;
import com.talrorel.api.stdnt.response.TypicalFaqListFavoritedResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TypicalFaqListFavoritedDemo extends BaseDemo{
	
	public static void main(String[] args) throws Exception {
		new TypicalFaqListFavoritedDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session session) {
				try {
					// listFavorited throws Exception, which the overridden onSuccess may not
					// declare, so the exception is caught and printed.
					TypicalFaqListFavoritedDemo.this.listFavorited(session);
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

	public void listFavorited(Session session) throws Exception {
		// The registered onSuccess is empty, so the only output is the printed return value of
		// api.run further down.
		ITypicalFaqListFavorited api = (ITypicalFaqListFavorited) new TalrorelServiceBuilder(ITypicalFaqListFavorited.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_stdnt")
				.registerCallback(new OkhttpCallbackAdapter<TypicalFaqListFavoritedRequest, TypicalFaqListFavoritedResponse>("run") {

					public void onSuccess(Call call, Response response,
							TypicalFaqListFavoritedResponse object) {
						
					}
					
				}).build();

		TypicalFaqListFavoritedRequest request = new TypicalFaqListFavoritedRequest();
		// The session is the only field set, so the request carries no other filter or paging
		// values.
		request.setSession(session);
		System.out.println(api.run(request));
	}

}

/*
 * Calls IWaterMarkImage.getWater on talrorel_api_common, as a standalone program. test calls
 * authority, and the Session the LoginCallback receives goes to get, which builds an async OkHttp
 * client. The callback is registered under "getWater", matching the interface method called rather
 * than the demo's own method name. Both the callback's response and the direct return are printed.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IWaterMarkImage;
import com.talrorel.api.common.request.WaterMarkRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.WaterMarkResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class WaterMarkDemo extends BaseDemo {

	public static void main(String[] args) throws Exception {
		new WaterMarkDemo().test();
	}

	public void test() throws BusException {
		this.authority(new LoginCallback() {

			@Override
			public void onSuccess(Session session) {
				try {
					// get declares throws Exception while this override declares none, so
					// exceptions not handled inside get are caught and printed here.
					WaterMarkDemo.this.get(session);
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

	public void get(Session session) throws Exception {
		IWaterMarkImage api = (IWaterMarkImage) new TalrorelServiceBuilder(IWaterMarkImage.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
				.registerCallback(new OkhttpCallbackAdapter<WaterMarkRequest, WaterMarkResponse>("getWater") {
					@Override
					public void onSuccess(Call call, Response response, WaterMarkResponse object) {
						System.out.println(object);
					}
				}).build();

		// This inner try catches only BusException from building or sending the request; any other
		// exception leaves get and reaches the catch in the login callback.
		try {
			WaterMarkRequest request = new WaterMarkRequest();
			request.setSession(session);
			System.out.println(api.getWater(request));
		} catch (BusException e) {
			e.printStackTrace();
		}
	}
}

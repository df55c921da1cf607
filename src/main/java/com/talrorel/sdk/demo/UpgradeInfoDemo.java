/*
 * Queries IUpgradeInfo.upgradeInfo on talrorel_api_common for one fixed client build, as a
 * standalone program. test calls authority with a LoginCallback, and the Session it receives goes
 * to upgradeInfo. That method builds an async OkHttp client, registers a callback that prints the
 * UpgradeInfoResponse, and also prints the value the call returns directly.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IUpgradeInfo;
import com.talrorel.api.common.request.UpgradeInfoRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class UpgradeInfoDemo extends BaseDemo {

	public static void main(String[] args) throws Exception {
		new UpgradeInfoDemo().test();
	}

	public void test() throws BusException {
		this.authority(new LoginCallback() {

			@Override
			public void onSuccess(Session session) {
				try {
					// upgradeInfo declares throws Exception, which the overridden onSuccess cannot
					// declare, so any exception is caught and printed.
					UpgradeInfoDemo.this.upgradeInfo(session);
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

	public void upgradeInfo(Session session) throws Exception {
		IUpgradeInfo api = (IUpgradeInfo) new TalrorelServiceBuilder(IUpgradeInfo.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
				.registerCallback(new OkhttpCallbackAdapter<UpgradeInfoRequest, UpgradeInfoResponse>("upgradeInfo") {
					@Override
					public void onSuccess(Call call, Response response, UpgradeInfoResponse object) {
						System.out.println(object);
					}
				}).build();

		UpgradeInfoRequest request = new UpgradeInfoRequest();
		request.setSession(session);
		// App source, device and platform are all set to 1 and the version to a fixed string, so
		// every run describes the same client build.
		request.setAppSrc(1);
		request.setDevice(1);
		request.setPltfrm(1);
		request.setVer("2.1.1_43");
		System.out.println(api.upgradeInfo(request));
	}
}

/*
 * Exercises the teacher class-period service once the inherited authority step has produced a
 * Session: it lists the periods of one class, and checks in to and out of one period. Each test
 * builds an asynchronous proxy inside the LoginCallback, puts the session on its request and
 * prints the response. Checkin and checkout take their response as a plain Object. Unlike the
 * other two teacher demos, this class does not override the authority base URL, so the BaseDemo
 * value applies. main runs only the list test.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.CheckinRequest;
import com.talrorel.api.common.request.ClassPeriodListRequest;
import com.talrorel.api.common.response.ClassPeriodListResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.ITchrClassPeriod;
import com.talrorel.api.tchr.request.CheckoutRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TchrClassPeriodDemo extends BaseDemo {
	
	public static void main(String[] args) throws Exception {
		TchrClassPeriodDemo t = new TchrClassPeriodDemo();
		t.testList();
	}

	public void testList() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
				ITchrClassPeriod itc = new TalrorelServiceBuilder<ITchrClassPeriod>(ITchrClassPeriod.class).
						handler(OkhttpHandler.instance()).
						async(true).
						baseUrl("http://localhost:9292/talrorel_api_tchr").
						registerCallback(new OkhttpCallbackAdapter<ClassPeriodListRequest,ClassPeriodListResponse>("list") {

							@Override
							public void onSuccess(Call call, Response response, ClassPeriodListResponse t) {
								System.out.println(t);
							}
						}).build();
				ClassPeriodListRequest ir = new ClassPeriodListRequest();
				ir.setSession(ss);
				// Lists the periods of class 101006.
				ir.setClassId(101006);
				itc.list(ir);
				} catch(Exception e) {
					// Catching Exception covers both BusException from the call and any runtime
					// failure while the proxy is built.
					e.printStackTrace();
				}
			}
			
		});
	}
	public void testCheckin() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
				ITchrClassPeriod itc = new TalrorelServiceBuilder<ITchrClassPeriod>(ITchrClassPeriod.class).
						handler(OkhttpHandler.instance()).
						async(true).
						baseUrl("http://localhost:9292/talrorel_api_tchr").
						registerCallback(new OkhttpCallbackAdapter<CheckinRequest, Object>("checkin") {
							
							@Override
							public void onSuccess(Call call, Response response, Object t) {
								System.out.println(t);
							}
						}).build();
				// The checkin request type comes from the common API package while checkout's
				// comes from the teacher package, though here both carry only a session and a
				// period ID.
				CheckinRequest ir = new CheckinRequest();
				ir.setSession(ss);
				// Checkin and checkout both target period 5, so the two tests can be run in turn
				// against the same period.
				ir.setPeriodId(5);
				itc.checkin(ir);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	public void testCheckout() throws BusException {
		authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session ss) {
				try {
					ITchrClassPeriod itc = new TalrorelServiceBuilder<ITchrClassPeriod>(ITchrClassPeriod.class).
							handler(OkhttpHandler.instance()).
							async(true).
							baseUrl("http://localhost:9292/talrorel_api_tchr").
							registerCallback(new OkhttpCallbackAdapter<CheckoutRequest,Object>("checkout") {
								
								@Override
								public void onSuccess(Call call, Response response, Object t) {
									System.out.println(t);
								}
							}).build();
					CheckoutRequest ir = new CheckoutRequest();
					ir.setSession(ss);
					ir.setPeriodId(5);
					itc.checkout(ir);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
}

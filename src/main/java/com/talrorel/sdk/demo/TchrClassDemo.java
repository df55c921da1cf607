/*
 * Exercises the teacher class service through the inherited authority step. Each test passes a
 * LoginCallback, and only when that callback receives a Session does the test build an
 * asynchronous proxy for the teacher API, attach the session to a request and send it. The list
 * and hot-list tests send nothing but the session; the detail test also names a class. Results are
 * printed from the response callbacks, and main runs only the hot-list test.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.ITchrClass;
import com.talrorel.api.tchr.request.TchrClassDetailRequest;
import com.talrorel.api.tchr.response.TchrClassDetailResponse;
import com.talrorel.api.tchr.response.TchrClassListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TchrClassDemo extends BaseDemo {

	public static void main(String[] args) throws Exception {
		TchrClassDemo t = new TchrClassDemo();
		t.testHotList();
	} 
	
	

	/**
	 * Overrides the BaseDemo hook with a local common-API address; the teacher calls below use
	 * their own base URL on a different port.
	 */
	@Override
	protected String getAuthorityBaseUrl() {
		return "http://localhost:8080/talrorel_api_common";
	}

	public void testList() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
				// The proxy is built inside the callback because the request it sends needs the
				// session, which only becomes available here.
				ITchrClass itc = new TalrorelServiceBuilder<ITchrClass>(ITchrClass.class).
						handler(OkhttpHandler.instance()).
						async(true).
						baseUrl("http://localhost:9292/talrorel_api_tchr").
						registerCallback(new OkhttpCallbackAdapter<TalrorelRequest,TchrClassListResponse>("list") {

							@Override
							public void onSuccess(Call call, Response response, TchrClassListResponse t) {
								System.out.println(t);
							}
						}).build();
				TalrorelRequest ir = new TalrorelRequest();
				ir.setSession(ss);
				// Any exception from building or sending is caught below and printed, so it never
				// leaves the login callback.
				itc.list(ir);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	public void testHotList() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
				ITchrClass itc = new TalrorelServiceBuilder<ITchrClass>(ITchrClass.class).
						handler(OkhttpHandler.instance()).
						async(true).
						baseUrl("http://localhost:9292/talrorel_api_tchr").
						registerCallback(new OkhttpCallbackAdapter<TalrorelRequest,TchrClassListResponse>("hotlist") {

							@Override
							public void onSuccess(Call call, Response response, TchrClassListResponse t) {
								System.out.println(t);
							}
						}).build();
				TalrorelRequest ir = new TalrorelRequest();
				ir.setSession(ss);
				// Same request shape as list: only the method called and the adapter name differ.
				itc.hotlist(ir);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	public void testDetail() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
				ITchrClass itc = new TalrorelServiceBuilder<ITchrClass>(ITchrClass.class).
						handler(OkhttpHandler.instance()).
						async(true).
						baseUrl("http://localhost:9292/talrorel_api_tchr").
						registerCallback(new OkhttpCallbackAdapter<TchrClassDetailRequest,TchrClassDetailResponse>("detail") {

							@Override
							public void onSuccess(Call call, Response response, TchrClassDetailResponse t) {
								System.out.println(t);
							}
						}).build();
				TchrClassDetailRequest ir = new TchrClassDetailRequest();
				ir.setSession(ss);
				// Asks for the details of the class with ID 13.
				ir.setClassId(13);
				itc.detail(ir);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}

/*
 * Exercises the teacher pocket-class service once the inherited authority step yields a Session:
 * it creates a class, edits one and fetches one's details. Each test builds an asynchronous proxy
 * for the teacher API inside the LoginCallback, fills a request, attaches the session and sends
 * it. Add and update print an Integer result, while detail prints a TchrPocketClassResponse. main
 * runs only the detail test.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.ITchrPocketClass;
import com.talrorel.api.tchr.request.EditPocketClassRequest;
import com.talrorel.api.tchr.request.PocketClassRequest;
import com.talrorel.api.tchr.response.TchrPocketClassResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class TchrPocketClassDemo extends BaseDemo {
	
	public static void main(String[] args) throws Exception {
		TchrPocketClassDemo t = new TchrPocketClassDemo();
		t.testDetail();
	}
	
	/**
	 * Overrides the BaseDemo hook so the authority base URL shares its host and port with the
	 * teacher calls below, differing only in path.
	 */
	@Override
	protected String getAuthorityBaseUrl() {
		return "http://192.168.1.10:7089/talrorel_api_common";
	}

	public void testAdd() throws BusException {
		authority(new LoginCallback() {

			@Override
			public void onSuccess(Session ss) {
				try {
					// The adapter is declared with TalrorelRequest while a PocketClassRequest is
					// sent; onSuccess reads only the Integer response.
					ITchrPocketClass itpc = new TalrorelServiceBuilder<ITchrPocketClass>(ITchrPocketClass.class).
							handler(OkhttpHandler.instance()).
							async(true).
							baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").
							registerCallback(new OkhttpCallbackAdapter<TalrorelRequest, Integer>("add") {
								
								@Override
								public void onSuccess(Call call, Response response, Integer t) {
									System.out.println(t);
								}
							}).build();
					PocketClassRequest pcr = new PocketClassRequest();
					// A new class is given a name, cover picture, grade 21 and subject; the
					// session is attached last, before add is sent.
					pcr.setClassNm("口袋班级测试班2");
					pcr.setCoursePictr("http://images.example/o_1a7r3udfv1pfk4bt1s7p1r1q1pd49.jpg");
					pcr.setGrade(21);
					pcr.setSbjct("物理");
					pcr.setSession(ss);
					itpc.add(pcr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	public void testUpdate() throws BusException {
		authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session ss) {
				try {
					ITchrPocketClass itpc = new TalrorelServiceBuilder<ITchrPocketClass>(ITchrPocketClass.class).
							handler(OkhttpHandler.instance()).
							async(true).
							baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").
							registerCallback(new OkhttpCallbackAdapter<TalrorelRequest, Integer>("update") {
								
								@Override
								public void onSuccess(Call call, Response response, Integer t) {
									System.out.println(t);
								}
							}).build();
					EditPocketClassRequest pcr = new EditPocketClassRequest();
					// Only the class ID, grade and subject are set, so the update targets class
					// 111 and sends grade 22 with a new subject.
					pcr.setCid(111);
					pcr.setGrade(22);
					pcr.setSbjct("化学");
					pcr.setSession(ss);
					itpc.update(pcr);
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
					ITchrPocketClass itpc = new TalrorelServiceBuilder<ITchrPocketClass>(ITchrPocketClass.class).
							handler(OkhttpHandler.instance()).
							async(true).
							baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").
							registerCallback(new OkhttpCallbackAdapter<TalrorelRequest, TchrPocketClassResponse>("detail") {
								
								@Override
								public void onSuccess(Call call, Response response, TchrPocketClassResponse t) {
									System.out.println(t);
								}
							}).build();
					PocketClassRequest pcr = new PocketClassRequest();
					pcr.setSession(ss);
					// Detail reuses PocketClassRequest, here carrying only the session and class
					// ID 101093.
					pcr.setClassId(101093);
					itpc.detail(pcr);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
}

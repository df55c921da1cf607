/*
 * Obtains a Session through BaseDemo's authority step, then queries active-study info with an
 * asynchronous service call. test passes a LoginCallback whose onSuccess runs list with the
 * session; add shows an enrolment call, but test does not call it. Each service is built with its
 * own base URL and a callback bound by method name.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.IActiveStudy;
import com.talrorel.api.tchr.request.ActiveStudyQueryRequest;
import com.talrorel.api.tchr.request.ActiveStudyRequest;
import com.talrorel.api.tchr.response.ActiveStudyResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class ActiveStudyDemo extends BaseDemo{

	public static void main(String[] args) throws Exception {
		new ActiveStudyDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			@Override
			public void onSuccess(Session session) {
				// Exceptions from list are printed here rather than rethrown out of onSuccess.
				try {
					list(session);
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
	
	public void add(final Session session) throws Exception {
		// Bound by the name "doEnroll"; the Integer result arrives in onSuccess.
		IActiveStudy active = new TalrorelServiceBuilder<>(IActiveStudy.class).handler(OkhttpHandler.instance()).async(true).baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").registerCallback(new OkhttpCallbackAdapter<ActiveStudyRequest, Integer>("doEnroll") {
			@Override
			public void onSuccess(Call call, Response response, Integer responseEntity) {
				System.out.println(responseEntity);
			}
		}).build();
		try {
			ActiveStudyRequest req = new ActiveStudyRequest();
			req.setSession(session);
			req.setRegId(999);
			req.setUuid("57a35290291f41898bf1f33c6aff30b5");
			req.setMobile("13800000002");
			req.setName("测试用户222");
			req.setSchool("家里蹲大学222");
			req.setSubject("小李飞刀222");
			
			// The timestamp is parsed in the default time zone, and a ParseException leaves add,
			// since only BusException is caught.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-03-15 22:22:21");
			System.out.println(date);
			req.setInsrtTmstmp(date);
			System.out.println(active.doEnroll(req));
		} catch (BusException e) {
			e.printStackTrace();
		}
	}
	
	public void list(final Session session) throws Exception {
		// In async mode the result is delivered to this callback, which prints it.
		IActiveStudy active = new TalrorelServiceBuilder<>(IActiveStudy.class).handler(OkhttpHandler.instance()).async(true).baseUrl("http://192.168.1.10:7089/talrorel_api_tchr").registerCallback(new OkhttpCallbackAdapter<ActiveStudyRequest, ActiveStudyResponse>("getInfo") {
			@Override
			public void onSuccess(Call call, Response response, ActiveStudyResponse responseEntity) {
				System.out.println(responseEntity);
			}
		}).build();
		try {
			ActiveStudyQueryRequest req = new ActiveStudyQueryRequest();
			req.setSession(session);
			System.out.println(active.getInfo(req));
		} catch (BusException e) {
			e.printStackTrace();
		}

	}

}

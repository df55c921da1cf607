/*
 * Sends one IToAnswer.run call to the talrorel_api_tchr service from a standalone program. main
 * creates the demo and calls test, which passes authority a LoginCallback. Only when that
 * callback's onSuccess receives a Session does run build an async OkHttp client and send a
 * ToAnswerRequest carrying that session. No result is printed, because the registered onSuccess is
 * empty and the value returned by api.run is discarded.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.IToAnswer;
import com.talrorel.api.tchr.request.ToAnswerRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ToAnswerDemo extends BaseDemo{
	
	public static void main(String[] args) throws Exception {
		new ToAnswerDemo().test();
	}
	
	public void test() throws BusException {
		this.authority(new LoginCallback() {
			
			@Override
			public void onSuccess(Session session) {
				// run declares throws Exception but the overridden onSuccess declares no checked
				// exceptions, so any failure has to be caught here, where it is only printed as a
				// stack trace.
				try {
					ToAnswerDemo.this.run(session);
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

	public void run(Session session) throws Exception {
		// The "run" string given to the adapter matches the interface method called at the end,
		// and build's result is cast so that calls on api go through whatever the builder made for
		// IToAnswer.
		IToAnswer api = (IToAnswer) new TalrorelServiceBuilder(IToAnswer.class)
				.handler(OkhttpHandler.instance())
				.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_tchr")
				.registerCallback(new OkhttpCallbackAdapter<ToAnswerRequest, Object>("run") {

					public void onSuccess(Call call, Response response,
							Object object) {
						
					}
				}).build();
		ToAnswerRequest request = new ToAnswerRequest();
		request.setSession(session);
		// The quiz id, comment and answer JSON are fixed test values; the JSON is an array of six
		// items, each with a picUrl and an audioList, and one audio entry also carries x and y
		// coordinates.
		request.setQuizId(1);
		request.setAnsCmmnt("测试quizId=1");
		request.setAnsJson("[{\"audioList\":[],\"picUrl\":\"http://media.example/FsSZqnMBeyJQOKTMXpNbcsJBUqDn?attname=FsSZqnMBeyJQOKTMXpNbcsJBUqDn.jpg\"},{\"audioList\":[],\"picUrl\":\"http://media.example/Fgm1IZ4Zc_QTwe87zvRallcN3Y8X?attname=Fgm1IZ4Zc_QTwe87zvRallcN3Y8X.jpg\"},{\"audioList\":[],\"picUrl\":\"/storage/emulated/0/Talrorel/teacher/faq/picture-235517211.jpg\"},{\"audioList\":[],\"picUrl\":\"http://media.example/FnMR4G-aeiSxgqvjnQH9LdsHQNx4?attname=FnMR4G-aeiSxgqvjnQH9LdsHQNx4.jpg\"},{\"audioList\":[{\"audioUrl\":\"http://media.example/FryjWJ3i8tkRaKYi1OjLcBFj1NIq?attname=FryjWJ3i8tkRaKYi1OjLcBFj1NIq.aac\",\"x\":0.09259258955717087,\"y\":0.09259258955717087}],\"picUrl\":\"http://media.example/Fpyaq6MUZm5G8TIy47vkvqHnCe8t?attname=Fpyaq6MUZm5G8TIy47vkvqHnCe8t.jpg\"},{\"audioList\":[],\"picUrl\":\"http://media.example/FjvG1ysZ3ee_UzLmwcLaAJLW9d0T?attname=FjvG1ysZ3ee_UzLmwcLaAJLW9d0T.jpg\"}]");
		api.run(request);
	}

}

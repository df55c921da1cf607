/*
 * Runs the student client flow as a chain of asynchronous SDK calls: a handshake, then a login,
 * then one student operation, each started from the success callback of the step before. Both
 * entry points use the shared static HTTP handler and generate a client greeting and a session key
 * before anything is sent. The key feeds the login's handshake code and is later stored on the
 * session that login returns. If the server's signature check fails, the chain ends without a
 * login. main starts only the query flow.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.IUser;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.QueryUserRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Student;
import com.talrorel.api.stdnt.interfaces.IStudent;
import com.talrorel.api.stdnt.request.EditStudentRequest;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.Gender;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;

import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class StudentDemo {
	
	/**
	 * One handler instance is passed to every service builder in this class, so every call in both
	 * chains goes through it.
	 */
	public static final TalrorelHttpHandler handler = OkhttpHandler.instance();
	
	public static void main(String[] args) {
		asyncQueryStudent();
		
	}
	/**
	 * Sends only the handshake and returns; the student record is printed later, in the innermost
	 * callback, once login has produced a session.
	 */
	public static void asyncQueryStudent() {
		final String clientGreeting = SecurityUtil.genClientGreeting();
		HandshakeRequest handshakeReq = new HandshakeRequest();
		handshakeReq.setGreeting(clientGreeting );
		// Created before the handshake and captured by the callbacks so the same key is used for
		// the handshake code and as the session's md5 key; generating a new one inside a callback
		// would make the two differ.
		final String sessionKey = SecurityUtil.genSessionKey();
		// Each adapter is given the same name as the service method later called on its proxy:
		// hello here, then login and query below.
		final IHandshake handshake = new TalrorelServiceBuilder<IHandshake>(IHandshake.class).handler(handler).async(true)
				.registerCallback(new OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse>("hello") {

					@Override
					public final void onSuccess(Call call, Response response, HandshakeResponse t) {
						String serverGreeting = t.getServerGreeting();
						// Only a server whose greeting and signature check out against this client
						// greeting gets a login; otherwise the callback returns and nothing
						// further is sent.
						if (SecurityUtil.verifyServer(clientGreeting, serverGreeting, t.getServerSign())) {
							LoginRequest lq = new LoginRequest();
							lq.setAppSrc(AppSrc.STUDENT);
							lq.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
							lq.setMobile("10000000000");
							// The password sent is derived from the server greeting, so it changes
							// with every handshake.
							lq.setPassword(SecurityUtil.genClientPassword("<password>",serverGreeting));
							lq.setDeviceID("123456");
							IAccount login = new TalrorelServiceBuilder<IAccount>(IAccount.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<LoginRequest, Session>("login") {

								@Override
								public void onSuccess(Call call, Response response, Session t) {
									// The login session gets the locally generated key before it
									// is attached to the query request.
									t.setMd5key(sessionKey);
									// Built inside the login callback because the query needs that
									// session; responseClz names Student, matching the type the
									// callback receives.
									final IUser userService = new TalrorelServiceBuilder<IUser>(IUser.class).handler(handler).async(true).responseClz(Student.class).baseUrl("http://localhost:8080/talrorel_api_common").registerCallback(new OkhttpCallbackAdapter<QueryUserRequest, Student>("query") {

										@Override
										public void onSuccess(Call call, Response response, Student t) {
											System.out.println(t);
										}
									}).build();
									QueryUserRequest qu = new QueryUserRequest();
									qu.setSession(t);
									// BusException from sending is only printed, so a failed query
									// leaves no other trace and the chain simply ends.
									try {
										userService.query(qu);
									} catch (BusException e) {
										e.printStackTrace();
									}
								}
							}).build();
							try {
								login.login(lq);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
											
					}
				}).build();
		try {
			// Starts the chain; the login and the query are sent from inside the response
			// callbacks, not from this method.
			handshake.hello(handshakeReq);
		} catch (BusException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same handshake and login chain as the query flow, but the last step edits the student
	 * profile through the student API and prints whatever comes back as a plain Object.
	 */
	public static void asyncUpdateStudent() {
		final String clientGreeting = SecurityUtil.genClientGreeting();
		HandshakeRequest handshakeReq = new HandshakeRequest();
		handshakeReq.setGreeting(clientGreeting );
		final String sessionKey = SecurityUtil.genSessionKey();
		final IHandshake handshake = new TalrorelServiceBuilder<IHandshake>(IHandshake.class).handler(handler).async(true)
				.registerCallback(new OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse>("hello") {

					@Override
					public final void onSuccess(Call call, Response response, HandshakeResponse t) {
						String serverGreeting = t.getServerGreeting();
						if (SecurityUtil.verifyServer(clientGreeting, serverGreeting, t.getServerSign())) {
							LoginRequest lq = new LoginRequest();
							lq.setAppSrc(AppSrc.STUDENT);
							lq.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
							lq.setMobile("10000000000");
							lq.setPassword(SecurityUtil.genClientPassword("<password>",serverGreeting));
							// Uses a different device ID from the query flow.
							lq.setDeviceID("abtca1");
							IAccount login = new TalrorelServiceBuilder<IAccount>(IAccount.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<LoginRequest, Session>("login") {

								@Override
								public void onSuccess(Call call, Response response, Session t) {
									final IStudent studentService = new TalrorelServiceBuilder<IStudent>(IStudent.class).handler(handler).async(true).baseUrl("http://192.168.1.162:9191/talrorel_api_stdnt").registerCallback(new OkhttpCallbackAdapter<EditStudentRequest, Object>("edit") {

										@Override
										public void onSuccess(Call call, Response response, Object t) {
											System.out.println(t);
										}
									}).build();
									EditStudentRequest eur = new EditStudentRequest();
									// The key goes on the session before setSession, matching the
									// query flow; both happen before edit is sent.
									t.setMd5key(sessionKey);
									eur.setSession(t);
									eur.setAvatar("avatar001");
									// Birthday is sent as the current time in epoch milliseconds,
									// so each run sends a different value.
									eur.setBirthday(new Date().getTime());
									eur.setGgrphyCd("150000");
									eur.setGndr(Gender.MALE);
									eur.setIndvdlSgntr("IS001");
									eur.setNicknm("002");
									eur.setQq("qq001");
									eur.setSchoolNm("snm001");
									eur.setStdntClass(1);
									eur.setWechat("wx001");
									eur.setStdntNo("sn001");
									try {
										studentService.edit(eur);
									} catch (BusException e) {
										e.printStackTrace();
									}
								}
							}).build();
							try {
								login.login(lq);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
											
					}
				}).build();
		try {
			handshake.hello(handshakeReq);
		} catch (BusException e) {
			e.printStackTrace();
		}
	}
}

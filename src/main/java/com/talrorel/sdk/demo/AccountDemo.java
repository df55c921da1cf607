/*
 * Runs the client side of a handshake followed by register, login and logout against the account
 * services. Each flow sends a fresh client greeting and checks the server's greeting and signature
 * with SecurityUtil.verifyServer. Only then does it build the account request, whose handshake
 * code and password are derived from the server greeting. The synchronous flow reads return values
 * directly, while the asynchronous flows bind OkhttpCallbackAdapter callbacks by method name and
 * nest each next step in the previous callback's onSuccess.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.RegisterRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;

import okhttp3.Call;
import okhttp3.Response;

public class AccountDemo {
	public static final String STUDENT = "http://localhost:9191/talrorel_api_stdnt";
	public static final String TEACHER = "http://localhost:9292/talrorel_api_tchr";
	/**
	 * Shared by every service builder in this class, so all calls go through one handler instance.
	 */
	public static final TalrorelHttpHandler handler = OkhttpHandler.instance();
	public static void main(String[] args) {
		Session s = syncRegister("13800000001", "123456", "3742", true, AppSrc.STUDENT);
		System.out.println(s);
	}
	
	/**
	 * Chains handshake, login and logout: the handshake and the login run asynchronously, and the
	 * logout runs synchronously inside the login callback.
	 */
	public static void syncLogout(final String mobile, final String pwd , final AppSrc appSrc) {
		String clientGreeting = SecurityUtil.genClientGreeting();
		
		HandshakeRequest req = new HandshakeRequest();
		req.setGreeting(clientGreeting);
		
		// Created before any call so that the same key feeds the login handshake code and later
		// becomes the session's md5 key for logout.
		final String sessionKey = SecurityUtil.genSessionKey();
		
		// Bound by the name "hello", so AsyncHelper selects this callback for IHandshake.hello,
		// ignoring case.
		IHandshake in = new TalrorelServiceBuilder<>(IHandshake.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse>("hello") {
			
			@Override
			public final void onSuccess(Call call, Response response, HandshakeResponse result) {
				String serverGreeting = result.getServerGreeting();
				
				boolean verifyServer = SecurityUtil.verifyServer(clientGreeting, serverGreeting, result.getServerSign());
				// When verification fails, nothing further happens and no error is raised.
				if ( verifyServer) {
					LoginRequest req = new LoginRequest();
					req.setAppSrc(appSrc);
					req.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
					req.setMobile(mobile);
					req.setPassword(SecurityUtil.genClientPassword(pwd, serverGreeting));
					req.setDeviceID("device id 004");
					IAccount iAccount = new TalrorelServiceBuilder<>(IAccount.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<LoginRequest, Session>("login") {
						
						@Override
						public void onSuccess(Call call, Response response, Session responseEntity) {
							System.out.println(responseEntity);
							// The key kept from the handshake is stored on the session before the
							// session is sent with the logout request.
							responseEntity.setMd5key(sessionKey);
							
							// Built without async, so logout returns directly and its errors
							// surface here as exceptions.
							IAccount iAccount = new TalrorelServiceBuilder<>(IAccount.class).handler(handler).build();
							TalrorelRequest req = new TalrorelRequest();
							req.setSession(responseEntity);
							try {
								iAccount.logout(req);
							} catch (BusException e) {
								throw new RuntimeException("注销失败", e);
							}catch (Exception e) {
								throw new RuntimeException("服务器连接失败", e);
							}
						}
					}).build();
					try {
						iAccount.login(req);
					} catch (BusException e) {
						throw new RuntimeException("登录失败", e);
					}
				}
			}
			
		}).build();
		try {
			// Results arrive through the registered callback. A BusException thrown while starting
			// the call is rethrown.
			in.hello(req);
		} catch (BusException e) {
			throw new RuntimeException("握手错误", e);
		}
	}

	/**
	 * Runs the same handshake-then-login chain as syncLogout, but the login callback only prints
	 * the session.
	 */
	public static Session asyncLogin(final String mobile, final String pwd , final AppSrc appSrc) {
		String clientGreeting = SecurityUtil.genClientGreeting();
		
		HandshakeRequest req = new HandshakeRequest();
		req.setGreeting(clientGreeting);
		
		IHandshake in = new TalrorelServiceBuilder<>(IHandshake.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse>("hello") {
			
			@Override
			public final void onSuccess(Call call, Response response, HandshakeResponse result) {
				String serverGreeting = result.getServerGreeting();
				
				boolean verifyServer = SecurityUtil.verifyServer(clientGreeting, serverGreeting, result.getServerSign());
				if ( verifyServer) {
					LoginRequest req = new LoginRequest();
					req.setAppSrc(appSrc);
					// The session key is created and discarded in one expression, so it is never
					// set on the resulting session.
					req.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, SecurityUtil.genSessionKey()));
					req.setMobile(mobile);
					req.setPassword(SecurityUtil.genClientPassword(pwd, serverGreeting));
					req.setDeviceID("123");
					IAccount iAccount = new TalrorelServiceBuilder<>(IAccount.class).handler(handler).async(true).registerCallback(new OkhttpCallbackAdapter<LoginRequest, Session>("login") {
						
						@Override
						public void onSuccess(Call call, Response response, Session responseEntity) {
							System.out.println(responseEntity);
						}
					}).build();
					try {
						iAccount.login(req);
					} catch (BusException e) {
						throw new RuntimeException("登录失败", e);
					}
				}
			}
			
		}).build();
		try {
			
			in.hello(req);
		} catch (BusException e) {
			throw new RuntimeException("握手错误", e);
		}
		return null;
	}
	
	/**
	 * Registers synchronously and returns the session with its md5 key set. It returns null when
	 * server verification fails or the service returns no session.
	 */
	public static Session syncRegister(final String mobile, final String pwd , final String validateCode,final Boolean login, final AppSrc appSrc) {
		Session session = null;
		IHandshake in = new TalrorelServiceBuilder<>(IHandshake.class).handler(handler).build();
		HandshakeRequest handShakeReq = new HandshakeRequest();
		String clientGreeting = SecurityUtil.genClientGreeting();
		handShakeReq.setGreeting(clientGreeting);
		HandshakeResponse helloRep = null; 
		try {
			// Without async, the call returns the HandshakeResponse directly.
			helloRep = in.hello(handShakeReq);
		} catch (BusException e) {
			throw new RuntimeException("握手错误", e);
		}catch (Exception e) {
			throw new RuntimeException("服务器连接失败", e);
		}
		
		String serverGreeting = helloRep.getServerGreeting();
		boolean verifyServer = SecurityUtil.verifyServer(clientGreeting, serverGreeting, helloRep.getServerSign());
		if ( verifyServer) {
			RegisterRequest req = new RegisterRequest();
			req.setAppSrc(appSrc);
			
			// Kept in a variable so it can be hashed into the handshake code and also stored on
			// the returned session.
			final String sessionKey = SecurityUtil.genSessionKey();
			req.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
			req.setMobile(mobile);
			req.setPassword(SecurityUtil.genClientPassword(pwd, serverGreeting));
			req.setValidateCode(validateCode);
			req.setDeviceID("deviceID");
			req.setLogin(login);
			IAccount iAccount = new TalrorelServiceBuilder<>(IAccount.class).handler(handler).build();
			try {
				session = iAccount.register(req);
				// The null check lets a missing session be returned as is instead of failing.
				if (session != null) {
					session.setMd5key(sessionKey);
				}
			} catch (BusException e) {
				throw new RuntimeException("注册失败", e);
			}catch (Exception e) {
				throw new RuntimeException("服务器连接失败", e);
			}
			
		}
		return session;
	}

}

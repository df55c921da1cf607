/*
 * Demonstrates account calls over one shared OkHttp handler; main runs only the asynchronous SMS
 * send. Each of syncResetPwd, syncRegister and syncLogin first generates a client greeting, sends
 * it through IHandshake.hello, and checks the server greeting and signature with SecurityUtil.
 * Only when that check passes does it build its request, deriving the handshake code from the
 * server greeting and a fresh session key and transforming the password with that greeting.
 * Business failures and other failures are rethrown as RuntimeException with distinct messages and
 * the cause attached, while a failed signature check ends the method without an error.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IAccountPassword;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.ISendSmsClient;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.RegisterRequest;
import com.talrorel.api.common.request.ResetPwdRequest;
import com.talrorel.api.common.request.SendSmsRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.OauthType;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;

import okhttp3.Call;
import okhttp3.Response;

public class SMSDemo {

    public static final String STUDENT = "http://localhost:9191/talrorel_api_stdnt";
    public static final String TEACHER = "http://localhost:9292/talrorel_api_tchr";
    /**
     * One handler instance shared by every client built in this class.
     */
    public static final TalrorelHttpHandler handler = OkhttpHandler.instance();

    public static void main(String[] args) throws Exception {
        asyncSendSMS();
    }

    /**
     * Resets a password after the handshake. When the server signature does not verify, it returns
     * without sending anything and without an error.
     */
    public static void syncResetPwd(String mobile, String password, String code, Boolean login, AppSrc appSrc) {
        IHandshake syncClient = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(handler)
                .build();

        HandshakeRequest handshakeRequest = new HandshakeRequest();
        String tBaseRandom = SecurityUtil.genClientGreeting();
        handshakeRequest.setGreeting(tBaseRandom);
        HandshakeResponse handshakeResponse;
        try {
            // BusException is caught first so business failures get their own message; any other
            // exception gets the connection-failure message, and both keep the cause.
            handshakeResponse = syncClient.hello(handshakeRequest);
        } catch (BusException e) {
            throw new RuntimeException("握手错误", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
        // The server greeting read here is reused below for the handshake code and for the
        // password transformation, so the request depends on this particular reply.
        String greeting = handshakeResponse.getServerGreeting();
        String sign = handshakeResponse.getServerSign();
        // 验证签名
        boolean isLegal = SecurityUtil.verifyServer(tBaseRandom, greeting, sign);

        if(!isLegal){
            return;
        }

        ResetPwdRequest rp = new ResetPwdRequest();
        rp.setAppSrc(appSrc);
        // The handshake code combines the server greeting with a newly generated session key, and
        // the password is derived from the plain password and the same greeting.
        rp.setHandshakeCode(SecurityUtil.genHandshakeCode(greeting, SecurityUtil.genSessionKey()));
        rp.setMobile(mobile);
        // The device id is the fixed text deviceID in every request of this class.
        rp.setDeviceID("deviceID");
        rp.setPassword(SecurityUtil.genClientPassword(password, greeting));
        rp.setValidateCode(code);

        IAccountPassword clientPassword = new TalrorelServiceBuilder<>(IAccountPassword.class)
                .handler(handler)
                .build();
        try {
            // The return value of reset is discarded; success shows only as returning without an
            // exception.
            clientPassword.reset(rp);
        } catch (BusException e) {
            throw new RuntimeException("重置密码失败", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
    }

    /**
     * Follows the same handshake sequence as syncResetPwd. It returns null when the signature
     * check fails, otherwise the Session from register, with login forwarded unchanged into the
     * request.
     */
    public static Session syncRegister(String mobile, String password, String code, Boolean login,
                                       AppSrc appSrc) {
        IHandshake syncClient = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(handler)
                .build();

        HandshakeRequest handshakeRequest = new HandshakeRequest();
        String tBaseRandom = SecurityUtil.genClientGreeting();
        handshakeRequest.setGreeting(tBaseRandom);
        HandshakeResponse handshakeResponse;
        try {
            handshakeResponse = syncClient.hello(handshakeRequest);
        } catch (BusException e) {
            throw new RuntimeException("握手错误", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
        String greeting = handshakeResponse.getServerGreeting();
        String sign = handshakeResponse.getServerSign();
        // 验证签名
        boolean isLegal = SecurityUtil.verifyServer(tBaseRandom, greeting, sign);
        if(!isLegal){
            return null;
        }
        RegisterRequest rq = new RegisterRequest();
        rq.setAppSrc(appSrc);
        rq.setHandshakeCode(SecurityUtil.genHandshakeCode(greeting, SecurityUtil.genSessionKey()));
        rq.setMobile(mobile);
        rq.setPassword(SecurityUtil.genClientPassword(password, greeting));
        rq.setValidateCode(code);
        rq.setDeviceID("deviceID");
        rq.setLogin(login);

        IAccount clientLoginService = new TalrorelServiceBuilder<>(IAccount.class)
                .handler(handler)
                .build();
        try {
            return clientLoginService.register(rq);
        } catch (BusException e) {
            throw new RuntimeException("注册失败", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
    }

    /**
     * Sends an SMS through an async client whose callback, registered under sendTextSMS, prints
     * the Integer it receives.
     */
    private static void asyncSendSMS() {
        ISendSmsClient clientSendSMS = new TalrorelServiceBuilder<>(ISendSmsClient.class)
                .handler(handler)
                .async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_common")
                .registerCallback(new OkhttpCallbackAdapter<SendSmsRequest, Integer>("sendTextSMS") {
                    @Override
                    public final void onSuccess(Call call, Response response, Integer value) {
                        System.out.println(value);
                    }
                })

                .build();

        SendSmsRequest sendSmsRequest = new SendSmsRequest();

        //0-普通验证码，1-重置密码，2-添加邮箱，3-重置邮箱地址，4-助教注册，5-面授老师注册，6-微信，7-变更手机账号
        sendSmsRequest.setAppSrc(AppSrc.TEACHER.getCode());
        sendSmsRequest.setMobile("13800000000");
        sendSmsRequest.setOpType(5);
        sendSmsRequest.setOauthType(OauthType.WX);
        try {
            // The direct return value is not used; output comes only from the callback.
            clientSendSMS.sendTextSMS(sendSmsRequest);
        } catch (BusException e) {
            // failures are ignored in this demo
        }
    }

    /**
     * Follows the same handshake sequence, returning null on a failed signature check and
     * otherwise the Session from login. Unlike register and reset, no validate code is set.
     */
    public static Session syncLogin(String mobile, String password, AppSrc appSrc) {
        IHandshake syncClient = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(handler)
                .build();

        HandshakeRequest handshakeRequest = new HandshakeRequest();
        String tBaseRandom = SecurityUtil.genClientGreeting();
        handshakeRequest.setGreeting(tBaseRandom);
        HandshakeResponse handshakeResponse;
        try {
            handshakeResponse = syncClient.hello(handshakeRequest);
        } catch (BusException e) {
            throw new RuntimeException("握手错误", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
        String greeting = handshakeResponse.getServerGreeting();
        String sign = handshakeResponse.getServerSign();
        // 验证签名
        boolean isLegal = SecurityUtil.verifyServer(tBaseRandom, greeting, sign);
        if(!isLegal){
            return null;
        }
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAppSrc(appSrc);
        loginRequest.setHandshakeCode(SecurityUtil.genHandshakeCode(greeting, SecurityUtil.genSessionKey()));
        loginRequest.setMobile(mobile);
        loginRequest.setDeviceID("deviceID");
        // The password sent is derived from the plain password and this handshake's server
        // greeting, never passed through as given.
        loginRequest.setPassword(SecurityUtil.genClientPassword(password, greeting));

        IAccount client = new TalrorelServiceBuilder<>(IAccount.class)
                .handler(handler)
                .build();

        try {
            return client.login(loginRequest);
        } catch (BusException e) {
            throw new RuntimeException("登录失败", e);
        } catch (Exception e) {
            throw new RuntimeException("服务器连接失败", e);
        }
    }
}

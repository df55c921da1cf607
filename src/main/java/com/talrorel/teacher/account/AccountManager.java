/*
 * Runs the account flows of a teacher app against one remote service: registration, login,
 * password reset, third-party (QQ/WX) registration and login, SMS or voice codes, user lookup,
 * watermark fetch, and two plain GET queries. Each password or token flow first sends a handshake
 * carrying a fresh client greeting, and does the real request only inside that handshake's
 * callback, once the server's signature checks out. The real request is sent through a second
 * service builder that carries the caller's callback, so the caller sees only the final response.
 * All builders share one HTTP handler and the application context held by the lazily created
 * singleton. A progress dialog passed in is dismissed on every failure path this class handles,
 * but not after the real request has been sent.
 */
package com.talrorel.teacher.account;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IAccountPassword;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.ISendSmsClient;
import com.talrorel.api.common.interfaces.IThirdPartyAccount;
import com.talrorel.api.common.interfaces.IUser;
import com.talrorel.api.common.interfaces.IWaterMarkImage;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.QueryUserRequest;
import com.talrorel.api.common.request.RegisterRequest;
import com.talrorel.api.common.request.ResetPwdRequest;
import com.talrorel.api.common.request.SendSmsRequest;
import com.talrorel.api.common.request.ThirdPartyLoginRequest;
import com.talrorel.api.common.request.ThirdPartyRegisterRequest;
import com.talrorel.api.common.request.WaterMarkRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.api.common.response.WaterMarkResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.enums.OauthType;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.ActivityStack;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.RequestSigner;
import com.talrorel.teacher.common.basewidget.ProgressDialogFragment;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.statistics.device.DeviceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("rawtypes")
public final class AccountManager {
    /**
     * Static, so the static block below sets it before any instance exists; the singleton's
     * handler is built from it only when InstanceHolder is first loaded, so it already carries the
     * changed setting.
     */
    public static final TalrorelHttpHandler.Option httpOption = new TalrorelHttpHandler.Option();
    private static final String apiServer = "https://api2.learnhub.example/learn_api_common";
    static {
        // Lets the shared handler keep up to 10 idle pooled connections for reuse across the many
        // short requests made here.
        httpOption.maxIdleConnections=10;
    }
    /**
     * One handler per AccountManager, reused by every TalrorelServiceBuilder in this class.
     */
    TalrorelHttpHandler httpHandler = OkHttpHandler.getInstance(httpOption);
    /**
     * Taken from the application object, not from an Activity, so the singleton can show toasts
     * and build intents without holding a screen; it is read once, when the singleton is
     * constructed.
     */
    private Context context = TeacherApplication.getInstance().getApplicationContext();

    /**
     * The holder class is loaded only on the first call here, and the JVM runs its static
     * initializer once, so every caller gets the same instance without explicit locking.
     */
    public final static AccountManager getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * Lazy holder: the instance, and with it the HTTP handler and context, is created on first use
     * rather than when AccountManager itself is loaded.
     */
    private static final class InstanceHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    /**
     * 注册，登录
     */
    public final void registerAccount(final String saltClient,final String mobile,final String validateSms,final String password,final Boolean login,
                        final ResponseCallback callback ,final ProgressDialogFragment dialog){
        // A new greeting per call; the handshake callback captures it and checks the server's
        // signature against this exact value, so a greeting from another call would not verify.
        final String clientGreeting = SecurityUtil.genClientGreeting();
        // This builder's callback handles only the handshake; the caller's callback is attached
        // later to the second builder, which sends the register request.
        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(httpHandler)//统一的http处理器
                .baseUrl(apiServer) //服务基础url
                .async(true)//异步
                .registerCallback(new ResponseCallback("hello",context) {
                    @Override
                    public void onResponse(final Object response, int id){
                        // The cast assumes this callback only ever receives the handshake
                        // service's response type.
                        final HandshakeResponse handshakeResponse = (HandshakeResponse)response;
                        try {
                            String serverGreeting = handshakeResponse.getServerGreeting();
                            // Confirms the server signed its greeting against our greeting; only
                            // when this is true is any credential derived from the server greeting
                            // and sent.
                            boolean isServerOK = SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign());

                            if (isServerOK) {
                                RegisterRequest registerRequest = new RegisterRequest();
                                registerRequest.setAppSrc(AppSrc.TEACHER);
                                // Both the handshake code and the password transform depend on the server
                                // greeting, so the request can only be filled in after it arrives.
                                final String handshakeCode = SecurityUtil.genAndroidHandshakeCode(serverGreeting, saltClient);
                                registerRequest.setHandshakeCode(handshakeCode);
                                registerRequest.setMobile(mobile);
                                registerRequest.setDeviceID(DeviceUtil.getM_cDeviceInfo().getM_strDeviceId());
                                registerRequest.setValidateCode(validateSms);
                                registerRequest.setLogin(login);
                                // The password goes out only in the form produced from the plain
                                // password and the server greeting, so each handshake yields a
                                // different value for the same password.
                                registerRequest.setPassword(SecurityUtil.genAndroidClientPassword(password, serverGreeting));

                                // Built inside the handshake callback so that it runs only after a
                                // verified handshake, with the caller's callback receiving the
                                // register result.
                                IAccount account = new TalrorelServiceBuilder<>(IAccount.class)
                                        .handler(httpHandler)
                                        .async(true)
                                        .baseUrl(apiServer)
                                        .registerCallback(callback).build();
                                // Once this is sent, nothing in this method closes the dialog;
                                // closing it on that outcome is left to the supplied callback.
                                account.register(registerRequest);
                            } else {
                                // The same guard is used throughout: dismiss only when a dialog
                                // was passed and dialog.isShowing() returns true.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // A failed signature check is reported to the user with the same
                                // network-disconnect text as a transport failure.
                                Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                            }
                        } catch (BusException e) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A BusException thrown while building or sending the register request
                            // shows the server-side message it carries, not the generic network
                            // text.
                            Toast.makeText(context, e.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(final Call call, final Exception e, int id){
                        if (dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // The dialog is closed before the base handler runs, so any message the
                        // base shows appears without the progress dialog over it.
                        super.onError(call, e, id);
                    }
                }).build();

        // The greeting sent here must be the same string captured above, since the callback
        // verifies the reply against it.
        final HandshakeRequest handshakeRequest = new HandshakeRequest();
        handshakeRequest.setGreeting(clientGreeting);
        try {
            // Sent asynchronously; what happens next is decided in the registered callback, and
            // only a BusException thrown while sending is caught here.
            handshake.hello(handshakeRequest);
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送短信，语音
     */
    public final void sendSms(final String mobile,final boolean isVoice,final int opType,boolean isQQ,
                        final ProgressDialogFragment dialog){
        // A single request with no handshake: the method only has to trigger the code, so the
        // dialog is just closed on success or failure and no response data is read.
        ISendSmsClient sendSmsClient = new TalrorelServiceBuilder<>(ISendSmsClient.class)
                .handler(httpHandler)
                .async(true)
                .baseUrl(apiServer)
                .registerCallback(new ResponseCallback(isVoice?"sendVoiceSMS":"sendTextSMS",context) {
                    @Override
                    public void onResponse(Object response, int id){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(final Call call, final Exception e,int id){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        super.onError(call, e, id);
                    }
                })
                .build();
        final SendSmsRequest smsRequest = new SendSmsRequest();
        smsRequest.setAppSrc(AppSrc.TEACHER.getCode());
        smsRequest.setMobile(mobile);
        smsRequest.setOpType(opType);
        // 此操作类型需要指定第三方平台
        if (opType==5){
            if(isQQ) {
                smsRequest.setOauthType(OauthType.QQ);
            }else{
                smsRequest.setOauthType(OauthType.WX);
            }
        }
        try {
            // Exactly one of the two send methods is called per invocation, chosen by isVoice.
            if(isVoice){
                sendSmsClient.sendVoiceSMS(smsRequest);
            }else{
                sendSmsClient.sendTextSMS(smsRequest);
            }
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same handshake-then-request flow as registration, but the caller picks the app source and
     * the request carries no SMS code or login flag.
     */
    public final void loginAccount(final String saltClient,final String mobile,final String password,final AppSrc appsrc,final ResponseCallback callback
            , final ProgressDialogFragment dialog){
        final String clientGreeting = SecurityUtil.genClientGreeting();
        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(httpHandler)//统一的http处理器
                .baseUrl(apiServer) //服务基础url
                .async(true)//异步
                .registerCallback(new ResponseCallback("hello",context) {
                    @Override
                    public void onResponse(final Object response, int id){
                        final HandshakeResponse handshakeResponse = (HandshakeResponse)response;

                        try {
                            String serverGreeting = handshakeResponse.getServerGreeting();
                            boolean isServerOK = SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign());

                            if (isServerOK) {
                                LoginRequest loginRequest = new LoginRequest();
                                loginRequest.setAppSrc(appsrc);
                                // The handshake code mixes the server greeting with the caller's
                                // salt, so it is valid only for this handshake's greeting.
                                final String handshakeCode = SecurityUtil.genAndroidHandshakeCode(serverGreeting, saltClient);
                                loginRequest.setHandshakeCode(handshakeCode);
                                loginRequest.setMobile(mobile);
                                loginRequest.setDeviceID(DeviceUtil.getM_cDeviceInfo().getM_strDeviceId());
                                loginRequest.setPassword(SecurityUtil.genAndroidClientPassword(password, serverGreeting));

                                IAccount account = new TalrorelServiceBuilder<>(IAccount.class)
                                        .handler(httpHandler)
                                        .async(true)
                                        .baseUrl(apiServer)
                                        .registerCallback(callback).build();
                                // The login result goes only to the supplied callback; this class
                                // stores no session from it.
                                account.login(loginRequest);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                            }
                        }catch (BusException e){
                            if (dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Toast.makeText(context,e.getResultMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(final Call call, final Exception e, int id){
                        // Unlike the other flows, the base error handling runs before the dialog
                        // is closed here.
                        super.onError(call, e, id);
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                }).build();

        final HandshakeRequest handshakeRequest = new HandshakeRequest();
        handshakeRequest.setGreeting(clientGreeting);
        try {
            handshake.hello(handshakeRequest);
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            // When sending the hello itself fails, this flow shows the exception's own message,
            // while registration and reset show the network-disconnect text.
            Toast.makeText(context,e.getResultMsg(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resets a password after the same verified handshake; the caller supplies the SMS validation
     * code and the new plain password, and the reset result goes to the supplied callback.
     */
    public final void resetPassword(final String saltClient,final String mobile,final String password,final String validationCode,final AppSrc appsrc,final ResponseCallback callback,
                        final ProgressDialogFragment dialog){
        final String clientGreeting = SecurityUtil.genClientGreeting();
        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(httpHandler)//统一的http处理器
                .baseUrl(apiServer) //服务基础url
                .async(true)//异步
                .registerCallback(new ResponseCallback("hello",context) {
                    @Override
                    public void onResponse(final Object response, int id){
                        final HandshakeResponse handshakeResponse = (HandshakeResponse)response;
                        try {
                            String serverGreeting = handshakeResponse.getServerGreeting();
                            boolean isServerOK = SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign());

                            if (isServerOK) {
                                ResetPwdRequest resetPwdRequest = new ResetPwdRequest();
                                resetPwdRequest.setAppSrc(appsrc);
                                final String handshakeCode = SecurityUtil.genAndroidHandshakeCode(serverGreeting, saltClient);
                                resetPwdRequest.setHandshakeCode(handshakeCode);
                                resetPwdRequest.setMobile(mobile);
                                // The new password is transformed with the server greeting, as at registration,
                                // so it never travels in plain form.
                                resetPwdRequest.setPassword(SecurityUtil.genAndroidClientPassword(password, serverGreeting));
                                resetPwdRequest.setValidateCode(validationCode);

                                // Password reset uses its own service interface, but the same
                                // shared handler and base URL as the other flows.
                                IAccountPassword account = new TalrorelServiceBuilder<>(IAccountPassword.class)
                                        .handler(httpHandler)
                                        .baseUrl(apiServer)
                                        .async(true)
                                        .registerCallback(callback).build();

                                account.reset(resetPwdRequest);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                            }
                        }catch (BusException e){
                            if (dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Toast.makeText(context,e.getResultMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(final Call call, final Exception e, int id){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        super.onError(call, e, id);
                    }
                }).build();

        final HandshakeRequest handshakeRequest = new HandshakeRequest();
        handshakeRequest.setGreeting(clientGreeting);
        try {
            handshake.hello(handshakeRequest);
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册（第三方）
     */
    public final void registerThirdParty(final String saltClient, final String openID,
                        final String accessToken, final String mobile, final String validateSms,final boolean isQQ,
                        final ResponseCallback callback, final ProgressDialogFragment dialog){
        // The greeting and hello request are prepared before the builder here; the order makes no
        // difference, since the callback only reads the final clientGreeting.
        final String clientGreeting = SecurityUtil.genClientGreeting();
        final HandshakeRequest handshakeRequest = new HandshakeRequest();
        handshakeRequest.setGreeting(clientGreeting);

        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(httpHandler)//统一的http处理器
                .baseUrl(apiServer) //服务基础url
                .async(true)//异步
                .registerCallback(new ResponseCallback("hello",context) {
                    @Override
                    public void onResponse(final Object response, int id){
                        final HandshakeResponse handshakeResponse = (HandshakeResponse)response;
                        // No try covers these lines; the only BusException handled inside this
                        // callback is the one around the third-party register call below.
                        String serverGreeting = handshakeResponse.getServerGreeting();
                        boolean isServerOK = SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign());

                        if (isServerOK) {
                            ThirdPartyRegisterRequest request = new ThirdPartyRegisterRequest();
                            request.setDeviceID(DeviceUtil.getM_cDeviceInfo().getM_strDeviceId());
                            final String handshakeCode = SecurityUtil.genAndroidHandshakeCode(serverGreeting, saltClient);
                            request.setHandshakeCode(handshakeCode);
                            request.setOpenID(openID);
                            // The third-party access token is wrapped with the server greeting
                            // instead of being sent as received, just as passwords are transformed
                            // in the other flows.
                            request.setAccessToken(SecurityUtil.wrapAndroidAccessToken(accessToken, serverGreeting));
                            // QQ when isQQ is true, otherwise WX; these are the only two platforms
                            // this method can send.
                            if(isQQ) {
                                request.setOauthType(OauthType.QQ);
                            }else{
                                request.setOauthType(OauthType.WX);
                            }
                            request.setMobile(mobile);
                            request.setAppSrc(AppSrc.TEACHER);
                            request.setValidateCode(validateSms);
                            // Always true, so a successful third-party registration also asks the
                            // server to log the user in, whatever the caller intends.
                            request.setLogin(true);

                            IThirdPartyAccount account = new TalrorelServiceBuilder<>(IThirdPartyAccount.class)
                                    .handler(httpHandler)
                                    .baseUrl(apiServer)
                                    .async(true)
                                    .registerCallback(callback).build();

                            // Only a synchronous failure to send is caught here; the server's
                            // answer, success or error, goes to the supplied callback.
                            try {
                                account._3rdpRegister(request);
                            } catch (final BusException e) {
                                if (dialog!=null&&dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(final Call call, final Exception e, int id){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        super.onError(call, e, id);
                    }
                }).build();


        try {
            handshake.hello(handshakeRequest);
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录（第三方）
     */
    public final void loginThirdParty(final String saltClient,final String openID,
                        final String accessToken,final boolean isQQ,
                        final ResponseCallback callback,final ProgressDialogFragment dialog){
        // Same as third-party registration without the mobile number, SMS code or login flag: a
        // verified handshake followed by a third-party login that carries the open ID and the
        // wrapped token.
        final String clientGreeting = SecurityUtil.genClientGreeting();
        final HandshakeRequest handshakeRequest = new HandshakeRequest();
        handshakeRequest.setGreeting(clientGreeting);

        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class)
                .handler(httpHandler)//统一的http处理器
                .baseUrl(apiServer) //服务基础url
                .async(true)//异步
                .registerCallback(new ResponseCallback("hello",context) {
                    @Override
                    public void onResponse(final Object response, int id){
                        final HandshakeResponse handshakeResponse = (HandshakeResponse)response;
                        String serverGreeting = handshakeResponse.getServerGreeting();
                        boolean isServerOK = SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign());

                        if (isServerOK) {
                            ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
                            request.setDeviceID(DeviceUtil.getM_cDeviceInfo().getM_strDeviceId());
                            final String handshakeCode = SecurityUtil.genAndroidHandshakeCode(serverGreeting, saltClient);
                            request.setHandshakeCode(handshakeCode);
                            request.setOpenID(openID);
                            request.setAppSrc(AppSrc.TEACHER);
                            // Wrapped with this handshake's server greeting, so a token wrapped
                            // during one call cannot be reused with another handshake.
                            request.setAccessToken(SecurityUtil.wrapAndroidAccessToken(accessToken,serverGreeting));
                            if(isQQ) {
                                request.setOauthType(OauthType.QQ);
                            }else{
                                request.setOauthType(OauthType.WX);
                            }

                            IThirdPartyAccount account = new TalrorelServiceBuilder<>(IThirdPartyAccount.class)
                                    .handler(httpHandler)
                                    .baseUrl(apiServer)
                                    .async(true)//异步
                                    .registerCallback(callback).build();

                            try {
                                // The login result goes to the caller's callback; failing to send
                                // shows the network-disconnect text and closes the dialog.
                                account._3rdpLogin(request);
                            } catch (final BusException e) {
                                if (dialog!=null&&dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, context.getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(final Call call, final Exception e, int id){
                        if (dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                       super.onError(call, e, id);
                    }
                }).build();


        try {
            handshake.hello(handshakeRequest);
        } catch (final BusException e) {
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户
     */
    public final void queryUser(final Session session, final String likeMobile,
                        final TalrorelRole role, final ResponseCallback callback , final ProgressDialogFragment dialog){
        // Looks up users with no handshake: the caller's session authenticates the request and the
        // mobile value is used as a filter together with the role.
        QueryUserRequest queryUserRequest = new QueryUserRequest();
        queryUserRequest.setSession(session);
        queryUserRequest.setMobile(likeMobile);
        queryUserRequest.setRole(role);

        // responseClz tells the builder to decode the reply as Teacher, so the supplied callback
        // receives that type rather than a generic response.
        IUser user = new TalrorelServiceBuilder<>( IUser.class)
                .handler(httpHandler)
                .baseUrl(apiServer)
                .responseClz(Teacher.class)
                .async(true)
                .registerCallback(callback).build();
        // Only a failure to send closes the dialog here; on a server reply the dialog is left to
        // the supplied callback.
        try {
            user.query(queryUserRequest);
        }catch (BusException e){
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(context,context.getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 获取水印图片
     */
    public final void asyncWaterMark(Session session){

        // Fetches watermark settings for the session in the background, with no dialog and no
        // caller callback; the result is visible only through UserSessionManager.
        IWaterMarkImage iWaterMarkImage = new TalrorelServiceBuilder<>(IWaterMarkImage.class)
               .handler(httpHandler)
               .async(true)
               .baseUrl(apiServer)
               .registerCallback(new ResponseCallback("getWater",this.context) {
                   @Override
                  public void onResponse(final Object object, int id){
                         WaterMarkResponse waterMarkResponse = (WaterMarkResponse) object;
                        //保存水印参数
                         String waterMark = waterMarkResponse.getWatermarkParams();
                         // The value is stored on the session singleton, so later readers there
                         // see it; a reply with no params stores whatever the getter returns.
                         UserSessionManager.getInstance().setStrWaterMark(waterMark);
                   }
                   @Override
                   public void onError(Call call, Exception e, int id){
                       //返回码60002时跳到登录界面
                       if("60002".equals(((BusException)e).getResultCode())){
                           // Only for that one result code: the login screen is opened from the
                           // activity on top of ActivityStack; every other error goes to the base
                           // handling.
                           Intent intent = new Intent(context,LoginActivity.class);
                           // Request code 1 lets that activity's onActivityResult recognise the
                           // login screen's return.
                           ActivityStack.getInstance().peekActivity().startActivityForResult(intent,1);
                       }else{
                       // Errors other than that code get the default handling of ResponseCallback.
                       super.onError(call, e, id);
                       }
                   }
               }).build();
       WaterMarkRequest waterMarkRequest = new WaterMarkRequest();
        waterMarkRequest.setSession(session);
        try {
           iWaterMarkImage.getWater(waterMarkRequest);
        } catch (BusException e) {
            // A failure to send is only printed, with no toast or state change, because this
            // background fetch has no UI attached.
            e.printStackTrace();
        }
    }

    /**
     * 获取所有科目
     */
    public static void listSubjectsByGrade(int grade,JsonCallback callback){
        // Builds a GET with one query parameter; grade 3, for example, is sent as grade=3.
        Map<String, String> map = new HashMap<>();
        map.put("grade", String.valueOf(grade));

       // Built on apiServer and then passed through ServerUrls.rewrite, so the host actually
       // called is whatever that rewrite returns.
       String requestUrl = com.talrorel.sdk.utils.ServerUrls.rewrite(AccountManager.apiServer+"/conditionsbjct/list");
        GetBuilder builder = OkHttpUtils.get()//
                .url(requestUrl);
        builder.params(map);
        // The signer is given only the path, and it must match the path appended to the URL above,
        // or the signed headers would describe a different resource.
        builder.headers(RequestSigner.getInstance().buildHeaders("/conditionsbjct/list")).build().execute(callback);
    }

    /**
     * 根据代理编码查询代理
     */
    public static void queryAgentByCode(String agentCode,JsonCallback callback){
        // Unlike every other method here, the full address is written out instead of being built
        // from apiServer, and it is still passed through the same rewrite step.
        final String requestUrl = com.talrorel.sdk.utils.ServerUrls.rewrite("https://api2.learnhub.example/learn_api/api/account/queryAgentByCD");
        Map<String, String> map = new HashMap<>();
        // The agent code goes out as the agentCD query parameter, exactly as passed in.
        map.put("agentCD",agentCode);
        GetBuilder builder = OkHttpUtils.get()//
                .url(requestUrl);
        builder.params(map);
        // As in listSubjectsByGrade, the signer is given only the path part, which must match the
        // tail of the request URL; the reply is handed straight to the JSON callback.
        builder.headers(RequestSigner.getInstance().buildHeaders("/api/account/queryAgentByCD")).build().execute(callback);
    }
}

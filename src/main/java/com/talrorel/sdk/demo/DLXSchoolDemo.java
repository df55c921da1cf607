/*
 * Runs a chained asynchronous client flow against the common API: a handshake, then a login, then
 * a school-list query. Each step starts from inside the success callback of the step before it.
 * Every service proxy is built by TalrorelServiceBuilder with async(true) over the one shared
 * OkhttpHandler, and its callback adapter is labelled with the name of the interface method it
 * answers. The client greeting and session key are made once up front and captured by the nested
 * callbacks, so later steps reuse the values the handshake began with.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.ISchool;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.SimpleSchoolListRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.SimpleSchoolListResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.serializer.GenericType;
import com.talrorel.sdk.utils.SecurityUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.SimpleType;
import org.codehaus.jackson.type.JavaType;

public class DLXSchoolDemo {

    /**
     * One handler instance serves all three service builders in this class.
     */
    public static final TalrorelHttpHandler handler = OkhttpHandler.instance();

    public static void main(String[] args) {
        asyncListSchool();
    }

    public static void asyncListSchool() {
        // Kept final so the handshake callback can check the server's reply against the exact
        // greeting that was sent.
        final String clientGreeting = SecurityUtil.genClientGreeting();
        HandshakeRequest handshakeReq = new HandshakeRequest();
        handshakeReq.setGreeting(clientGreeting);

        // Generated before any request, so the login handshake code and the session's md5 key
        // later come from this same value.
        final String sessionKey = SecurityUtil.genSessionKey();

        IHandshake handshake = new TalrorelServiceBuilder<>(IHandshake.class).handler(handler).async(true)
                .registerCallback(new OkhttpCallbackAdapter<HandshakeRequest, HandshakeResponse>("hello") {
                    @Override
                    public final void onSuccess(Call call, Response iResponse, HandshakeResponse handshakeResponse) {
                        final String serverGreeting = handshakeResponse.getServerGreeting();
                        // When verifyServer returns false, no login is built or sent and the flow
                        // ends here.
                        if (SecurityUtil.verifyServer(clientGreeting, serverGreeting, handshakeResponse.getServerSign())) {
                            LoginRequest authReq = new LoginRequest();
                            authReq.setAppSrc(AppSrc.STUDENT);
                            //内部逻辑协商交换
                            authReq.setHandshakeCode(SecurityUtil.genHandshakeCode(serverGreeting, sessionKey));
                            authReq.setMobile("13800000000");
                            // The password is sent through genClientPassword, combined with the
                            // server greeting, rather than as given.
                            authReq.setPassword(SecurityUtil.genClientPassword("your-password", serverGreeting));
                            authReq.setDeviceID("abtca1");

                            // Built inside the handshake callback, so this proxy exists only once
                            // the server has been verified.
                            IAccount account = new TalrorelServiceBuilder<>(IAccount.class).handler(handler).async(true)
                                    .registerCallback(new OkhttpCallbackAdapter<LoginRequest, Session>("login") {
                                        @Override
                                        public void onSuccess(Call call, Response aResponse, Session session) {
                                            // Puts the locally generated session key on the
                                            // returned session before that session is attached to
                                            // the list request below.
                                            session.setMd5key(sessionKey);
                                            // Describes List<SimpleSchoolListResponse> in Jackson
                                            // terms. The next line binds it to type parameter T of
                                            // TalrorelResponse, which gives
                                            // TalrorelResponse<List<SimpleSchoolListResponse>>.
                                            JavaType resType = CollectionType.construct(List.class, SimpleType.construct(SimpleSchoolListResponse.class));

                                            GenericType type = new GenericType(TalrorelResponse.class, new String[]{"T"}, new JavaType[]{resType});

                                            ISchool school = new TalrorelServiceBuilder<>(ISchool.class).handler(handler).async(true)
                                                    .registerCallback(new OkhttpCallbackAdapter<SimpleSchoolListRequest, List<SimpleSchoolListResponse>>("list") {
                                                        @Override
                                                        public void onSuccess(Call call, Response bResponse, List<SimpleSchoolListResponse> sl) {
                                                            System.out.println(sl);
                                                        }
                                                    })
                                                    .build();

                                            SimpleSchoolListRequest param = new SimpleSchoolListRequest();
                                            param.setSession(session);
                                            // The length of 15, together with the code and keyword
                                            // set below, makes up the query sent with the session.
                                            param.setLength(15);
                                            param.setGgrphyCd("420104");
                                            param.setKeyword("北");
                                            try {
                                                // The result comes back asynchronously in the list
                                                // callback above, which prints it.
                                                school.list(param);
                                            } catch (BusException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).build();

                            try {
                                account.login(authReq);
                            } catch (BusException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).build();

        try {
            // Starts the chain; with async(true), the handshake result arrives through the
            // registered callback rather than from this call.
            handshake.hello(handshakeReq);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }
}

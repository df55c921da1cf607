/*
 * Exercises the SDK client built by TalrorelServiceBuilder with the OkHttp handler, mostly against
 * a server that a test starts and tearDown stops. The tests cover how async callbacks are matched
 * to service methods, the handshake signature check, the request digest, and how business codes,
 * HTTP errors and non-JSON bodies become exceptions or async hooks. The last test covers where GET
 * and POST put request fields and the signed session headers. TestBackend.start points the client
 * at the new server and its key, and one test clears that key to check that verification then
 * fails.
 */
package com.talrorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrorel.TestBackend;
import com.talrorel.api.common.interfaces.IAccount;
import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.interfaces.IHandshake;
import com.talrorel.api.common.interfaces.ISchool;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.RegisterRequest;
import com.talrorel.api.common.request.SimpleSchoolListRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.async.AsyncHelper;
import com.talrorel.sdk.async.callback.OkhttpCallback;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.handler.http.OkhttpHandler;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.server.StandInServer;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Test;

public class SdkTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // Some tests start no server, so the field can still be null here.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each call builds a new client for the given interface; add async or callbacks before
     * build().
     */
    private static <T> TalrorelServiceBuilder<T> client(Class<T> service) {
        return new TalrorelServiceBuilder<>(service).handler(OkhttpHandler.instance());
    }

    /**
     * The adapter's name is the service method it binds to; the empty onSuccess only satisfies the
     * abstract method.
     */
    private static OkhttpCallbackAdapter<Object, Object> named(String name) {
        return new OkhttpCallbackAdapter<Object, Object>(name) {
            @Override
            public void onSuccess(Call call, Response response, Object responseEntity) {
            }
        };
    }

    @Test
    public void asyncCallbackIsChosenByMethodNameIgnoringCase() throws Exception {
        AsyncHelper helper = new AsyncHelper();
        TalrorelCallback login = named("LOGIN");
        helper.registerCallback(login);
        // The callback named "LOGIN" is returned for the method login, so the match ignores case.
        assertSame(login, helper.selectCallback(IAccount.class.getMethod("login", LoginRequest.class)));
        try {
            // A second callback whose name differs only in case counts as a duplicate and is
            // refused.
            helper.registerCallback(named("login"));
            fail("a second callback for login");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A method with no registered callback throws instead of returning null.
            helper.selectCallback(IHandshake.class.getMethod("hello", HandshakeRequest.class));
            fail("no callback for hello");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void handshakeVerifiesOnlyWithTheServersKey() throws Exception {
        // No data files are given, so the hello answer cannot come from a file; it has to come
        // from the server itself, signed with its key.
        server = TestBackend.start();
        String greeting = SecurityUtil.genClientGreeting();
        HandshakeRequest req = new HandshakeRequest();
        req.setGreeting(greeting);
        HandshakeResponse resp = client(IHandshake.class).build().hello(req);

        assertTrue(SecurityUtil.verifyServer(greeting, resp.getServerGreeting(), resp.getServerSign()));
        // The signature is tied to the client greeting it answered, so a new greeting does not
        // verify against the same reply.
        assertFalse(SecurityUtil.verifyServer(SecurityUtil.genClientGreeting(), resp.getServerGreeting(), resp.getServerSign()));
        // Without the property, SecurityUtil checks against the key in SecurityConfig, and that
        // key does not match this server's signature.
        System.clearProperty("talrorel.server.key");
        assertFalse("the key in SecurityConfig is not this server's",
                SecurityUtil.verifyServer(greeting, resp.getServerGreeting(), resp.getServerSign()));
    }

    @Test
    public void digestSeparatesEveryPairEvenAfterAValueEndingInQuestionMark() throws Exception {
        Session session = new Session();
        session.setToken("tok");
        session.setMd5key("key");
        Map<String, String> params = new HashMap<>();
        params.put("a", "why?");
        params.put("b", "2");
        // Worked case: the pairs a=why? and b=2 are joined with @ and followed by the timestamp,
        // then by the token with md5key appended, which gives
        // "/p?a=why?@b=2@timestamp=T@token=tokkey". The "?" inside the value must not replace or
        // swallow the separator that comes after it.
        Map<String, String> headers = SecurityUtil.buildSecurityRequestHeaders(session, "/p", null, params);
        assertEquals(DigestUtils.md5Hex(("/p?a=why?@b=2@timestamp=" + headers.get("timestamp") + "@token=tokkey")
                .getBytes("UTF-8")), headers.get("digest"));
    }

    @Test
    public void businessErrorCodeBecomesBusException() throws Exception {
        // A non-zero resultCode ("20001") is not returned as data; it is thrown as BusException
        // carrying the code and message.
        server = TestBackend.start("talrorel_api_common/account/login",
                "{\"resultCode\":\"20001\",\"resultMsg\":\"用户名或密码错误\",\"debugMsg\":\"pwd\"}");
        try {
            client(IAccount.class).build().login(new LoginRequest());
            fail("no BusException");
        } catch (BusException e) {
            assertEquals("20001", e.getResultCode());
            assertEquals("用户名或密码错误", e.getResultMsg());
        }
    }

    @Test
    public void httpErrorBecomesIllegalResponseException() throws Exception {
        // No login file is written, so the server answers 404.
        server = TestBackend.start();
        try {
            client(IAccount.class).build().login(new LoginRequest());
            fail("no exception for HTTP 404");
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof IllegalResponseException);
        }
    }

    @Test
    public void asyncOutcomesReachTheirOwnHooks() throws Exception {
        // Each method gets a different kind of answer: login gets a business error, register gets
        // a body that is not JSON, and logout has no file and so gets a 404.
        server = TestBackend.start("talrorel_api_common/account/login", "{\"resultCode\":\"60002\",\"resultMsg\":\"请重新登录\"}",
                "talrorel_api_common/account/register", "<html>not json</html>");
        // The hooks run on the HTTP client's threads, so outcomes are passed back through a
        // thread-safe queue and read with a timeout.
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        for (String method : new String[] {"login", "register", "logout"}) {
            // A new client is built per method, and its callback is named after that method so the
            // async helper picks it for the call below.
            IAccount account = client(IAccount.class).async(true).registerCallback(new OkhttpCallback<Object, Object>(method) {
                @Override
                public void onSuccess(Call call, Response response, Object entity) {
                    outcomes.add("success");
                }

                @Override
                public void onBusException(Call call, Response response, Object entity, BusException be) {
                    outcomes.add("bus " + be.getResultCode());
                }

                @Override
                public void onUnparsableResponseException(Call call, Response response, byte[] bytes) {
                    outcomes.add("unparsable");
                }

                @Override
                public void onHttpCodeFailure(Call call, Response response, byte[] bytes) {
                    outcomes.add("http " + response.code());
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    outcomes.add("failure");
                }
            }).build();
            switch (method) {
                case "login": account.login(new LoginRequest()); break;
                case "register": account.register(new RegisterRequest()); break;
                default: account.logout(new LoginRequest());
            }
            // one at a time, so that each outcome belongs to its call
            assertEquals(method, method.equals("login") ? "bus 60002" : method.equals("register") ? "unparsable" : "http 404",
                    outcomes.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void getPutsFieldsInTheQueryPostInTheFormAndTheSessionInSignedHeaders() throws Exception {
        // Two stubs are served: an empty school list and a notice add that returns id 7.
        server = TestBackend.start("talrorel_api_common/school/list", "{\"resultCode\":\"0\",\"result\":[]}",
                "talrorel_api_common/classNotice/add", "{\"resultCode\":\"0\",\"result\":{\"id\":7}}");
        Session session = new Session();
        session.setToken("tok");
        // A random session key makes the digest differ from run to run, so the test checks only
        // its shape, 32 lowercase hex digits.
        session.setMd5key(SecurityUtil.genSessionKey());

        SimpleSchoolListRequest list = new SimpleSchoolListRequest();
        list.setSession(session);
        list.setGgrphyCd("420104");
        // A keyword with a space and an ampersand must arrive decoded exactly as sent, which shows
        // the query string is encoded properly.
        list.setKeyword("北 京&");
        client(ISchool.class).build().list(list);

        ClassNoticeRequest add = new ClassNoticeRequest();
        add.setSession(session);
        add.setClassId(101000);
        add.setTitle("公告");
        ClassNoticeInfo info = client(IClassNotice.class).build().addClassNotice(add);
        assertEquals(Integer.valueOf(7), info.getId());

        // The test relies on these two calls being the only requests the server received, in this
        // order.
        StandInServer.Request get = server.requests().get(0);
        StandInServer.Request post = server.requests().get(1);
        assertEquals("GET /talrorel_api_common/school/list", get.method + " " + get.path);
        assertEquals("{ggrphyCd=420104, keyword=北 京&}", get.params.toString());
        assertEquals("POST /talrorel_api_common/classNotice/add", post.method + " " + post.path);
        assertEquals("{classId=101000, title=公告}", post.params.toString());
        for (Map<String, String> headers : new Map[] {get.headers, post.headers}) {
            assertEquals("tok", headers.get("token"));
            assertTrue(headers.get("digest").matches("[0-9a-f]{32}"));
        }
        // With no session nothing is signed, so no digest header is produced.
        assertNull("no session, no signature", SecurityUtil.buildSecurityRequestHeaders(null, "/x", null, null).get("digest"));
    }
}

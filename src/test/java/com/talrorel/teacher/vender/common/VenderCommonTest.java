/*
 * Checks two vender helpers outside any screen: the request path and the stored user data.
 * request() calls JsonParser.requestByMode and maps ApiException to ErrorResults' map, the same
 * shape the tasks use. The first test runs a success, a 404, a non-JSON body, an unreachable
 * server and a null message through that path. The second test saves login and profile data, shows
 * that a sparse update merges over the stored values, and then clears the profile and login groups
 * separately.
 */
package com.talrorel.teacher.vender.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;
import com.talrorel.teacher.vender.model.UserInfoResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The vender layer's rules the old screens rest on: a JsonParser request's failures become an
 * errorCode/errorStr result (ApiException, ErrorResults), and the user's data survives a
 * UserPrefs save and clear.
 */
@RunWith(RobolectricTestRunner.class)
public class VenderCommonTest {

    /**
     * Only the first test sets this, and it nulls the field itself after stopping the server.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** What every vender task does with a request: the server's map, or the error map. */
    private static Map<String, Object> request(String path) {
        // The fixed userid lets the test confirm that parameters reach the server.
        Map<String, Object> params = new HashMap<>();
        params.put("userid", "42");
        try {
            // Any failure arrives as ApiException, whose message becomes the errorStr of the error
            // map.
            return JsonParser.requestByMode(ApiConfig.baseUrl + path, 0, params);
        } catch (ApiException e) {
            return ErrorResults.buildErrorMap(e.getMessage());
        }
    }

    @Test
    public void requestFailuresBecomeErrorResults() throws Exception {
        server = TestBackend.start(
                "teacher_api/student/LoadStudentHeroInfo", "{\"errorCode\":\"0\",\"results\":{\"level\":3}}",
                "teacher_api/student/broken", "<html>oops</html>");

        // String.valueOf makes the check pass whether errorCode is parsed as a string or a number.
        Map<String, Object> ok = request("student/LoadStudentHeroInfo");
        assertEquals("0", String.valueOf(ok.get("errorCode")));
        assertEquals("42", server.requests().get(0).params.get("userid"));
        assertEquals("/teacher_api/student/LoadStudentHeroInfo", server.requests().get(0).path);

        Map<String, Object> notFound = request("student/missing");
        assertEquals(-1, notFound.get("errorCode"));
        assertEquals("服务器异常(404)，请稍后重试", notFound.get("errorStr"));

        // The registered body is HTML, so parsing fails and gives the parse-failure text.
        Map<String, Object> unparsable = request("student/broken");
        assertEquals(-1, unparsable.get("errorCode"));
        assertEquals("数据解析失败", unparsable.get("errorStr"));

        // The field is set to null so tearDown does not stop the server a second time. The next
        // request then finds nothing listening and gets the connection-failure text.
        server.stop();
        server = null;
        assertEquals("网络连接失败，请检查网络设置", request("student/LoadStudentHeroInfo").get("errorStr"));
        // A null exception message falls back to the generic network text.
        assertEquals("网络异常，请稍后重试", ErrorResults.buildErrorMap(null).get("errorStr"));
    }

    @Test
    public void userPrefsRoundTripKeepsUnsentFieldsAndClearsByGroup() {
        Context context = RuntimeEnvironment.getApplication();
        UserHeaderInfoResult login = new UserHeaderInfoResult();
        login.setUserid("42");
        login.setCheckcode("c0de");
        // The login is stored first because the profile clear further down must leave it in place.
        UserInfoUtils.saveLoginInfo(context, login);

        UserInfoResult info = new UserInfoResult();
        info.setId(42);
        info.setStatus(2);
        info.setNickname("王老师");
        info.setGold(1.5f);
        info.setTeacherNO("T0042");
        UserPrefs.saveUserInfo(context, info);

        // A later save with zero/null fields keeps what is stored.
        UserInfoResult update = new UserInfoResult();
        update.setAvatar("http://img.example/a.png");
        // This update sets only the avatar; its zero id and status and its null strings must not
        // overwrite the stored values.
        UserPrefs.saveUserInfo(context, update);

        UserInfoResult read = UserInfoUtils.getUserInfo(context);
        assertEquals(42, read.getId());
        assertEquals(2, read.getStatus());
        assertEquals("王老师", read.getNickname());
        assertEquals(1.5f, read.getGold(), 0f);
        assertEquals("T0042", read.getTeacherNO());
        assertEquals("http://img.example/a.png", read.getAvatar());

        // Clearing the profile keeps the login; clearing the login ends it.
        UserPrefs.clearUserInfo(context);
        // After clearProfile the profile reads back as null, while the login stored on its own is
        // still found.
        assertNull(UserInfoUtils.getUserInfo(context));
        assertNotNull(UserInfoUtils.getLoginInfo(context));
        UserPrefs.clearLoginInfo(context);
        assertNull(UserInfoUtils.getLoginInfo(context));
    }
}

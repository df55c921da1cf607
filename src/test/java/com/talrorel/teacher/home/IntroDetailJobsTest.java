/*
 * Tests the student and teacher profile screens under Robolectric, each against a StandInServer
 * that answers with fixed JSON. A logged-in user id of 7 is set before each test, and the server
 * the test started is stopped after it. Each screen is opened with a userId and a uuid. The userId
 * goes to user detail, hero info and follow requests, and the uuid goes to the course requests.
 * The tests check the bound fields, the follow toggle, the chat intent, the error toast and the
 * missing-field cases. Helpers look up recorded requests and read view text, and waits use
 * idleUntil because responses are bound asynchronously.
 */
package com.talrorel.teacher.home;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Step 9 profile jobs: G5 a student's profile, G6 a teacher's profile and courses. */
@RunWith(RobolectricTestRunner.class)
public class IntroDetailJobsTest {

    /**
     * Stays null in a test that fails before starting a server, which is why tearDown checks it.
     */
    private StandInServer server;

    @Before
    public void logIn() {
        // The third argument is the logged-in user's id. It comes back as followinfoofuserid in
        // the detail request, and a profile opened with userId 7 counts as the user's own.
        TestBackend.logIn(null, null, 7);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns the first recorded request whose path matches exactly (with the leading slash), or
     * null if there is none. A repeated call to the same path would not be seen.
     */
    private StandInServer.Request request(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Builds an explicit intent against the Robolectric application. userId drives the id and
     * targetid parameters and the chat target, and uuid keys the course requests.
     */
    private static Intent profile(Class<?> screen, int userId, String uuid) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("userId", userId);
        intent.putExtra("uuid", uuid);
        return intent;
    }

    /**
     * Throws if the id is missing from the activity's layout, so only ids present on the screen
     * may be passed.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // G5: the profile loads detail, weekly figures and courses; "follow" toggles through
    // userfollow/doit, and once followed both ways the chat button opens the private chat.
    @Test
    public void studentProfileFollowsAndOpensChat() throws Exception {
        // The student detail has sex 2 and followType 0 (not followed). The follow call answers
        // followType 2, which the screen treats as a mutual follow.
        server = TestBackend.start(
                "teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"avatar\":\"\",\"nicknameLocal\":\"张三\","
                        + "\"feeling\":\"加油\",\"sex\":2,\"birthday\":\"2008-01-01\","
                        + "\"genreLocalModel\":{\"studentNO\":\"S31\",\"fansCount\":3,\"followCount\":4,\"studentClass\":0},"
                        + "\"followInfoOfUserIDLocal\":{\"followType\":0}}}",
                "teacher_api/student/LoadStudentHeroInfo", "{\"errorCode\":0,\"results\":{\"timerNearestWeekLocal\":\"120\","
                        + "\"timerSuccessLocal\":\"3\",\"planWeekSuccessLocal\":\"2\",\"MistakePageNewThisWeekLocal\":\"1\","
                        + "\"studyPageNewThisWeekLocal\":\"5\"}}",
                "talrorel_api/api/student/info/enrollcourses", "{\"resultCode\":\"0\",\"result\":{\"enrollCourses\":[]}}",
                "teacher_api/userfollow/doit", "{\"errorCode\":0,\"results\":{\"followType\":2}}");
        StudentIntroDetailActivity screen = Robolectric.buildActivity(StudentIntroDetailActivity.class,
                profile(StudentIntroDetailActivity.class, 31, "u31")).setup().get();

        // a tap on the avatar before the profile has loaded opens nothing
        screen.findViewById(R.id.info_head_imageview).performClick();
        // Before any idle the detail has not arrived, so the avatar tap has nothing to show and
        // starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // contains is used, so the check holds whatever else the view shows around the name.
        idleUntil(() -> text(screen, R.id.info_username_text).contains("张三"));
        assertEquals("学号:S31", text(screen, R.id.info_studentno_text));
        // sex 2 maps to the female label.
        assertEquals("女", text(screen, R.id.info_student_gender));
        assertEquals("关注", text(screen, R.id.tv_right));
        // With followType 0 the send button stays hidden; it appears only after the mutual follow
        // below.
        assertEquals(View.GONE, screen.findViewById(R.id.info_send_btn).getVisibility());
        assertEquals("31", request("/teacher_api/user/detail").params.get("id"));
        // The profile's own id goes in id, and the logged-in user's id (7) goes in
        // followinfoofuserid.
        assertEquals("7", request("/teacher_api/user/detail").params.get("followinfoofuserid"));
        // Hero info is a separate request, so the weekly timer value "120" is waited for on its
        // own.
        idleUntil(() -> "120".equals(text(screen, R.id.info_student_time_desc)));
        assertEquals("31", request("/teacher_api/student/LoadStudentHeroInfo").params.get("userid"));
        // The course request is keyed by uuid (u31), not by the numeric user id.
        idleUntil(() -> request("/talrorel_api/api/student/info/enrollcourses") != null);
        assertEquals("u31", request("/talrorel_api/api/student/info/enrollcourses").params.get("stdntUuid"));

        screen.findViewById(R.id.rl_right).performClick();
        // A followType of 2 in the reply makes the send button visible, shows the mutual-follow
        // toast and turns the label into unfollow.
        idleUntil(() -> screen.findViewById(R.id.info_send_btn).getVisibility() == View.VISIBLE);
        assertEquals("31", request("/teacher_api/userfollow/doit").params.get("targetid"));
        assertEquals("互相关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", text(screen, R.id.tv_right));

        screen.findViewById(R.id.info_send_btn).performClick();
        // The chat opens as an ACTION_VIEW URI with path /conversation/private. Its targetId is
        // the profile's userId, and its title is the nickname from the detail.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("31", chat.getData().getQueryParameter("targetId"));
        assertEquals("张三", chat.getData().getQueryParameter("title"));
    }

    // G5 error path: a profile the server refuses shows its message.
    @Test
    public void studentProfileErrorIsShown() throws Exception {
        // A non-zero errorCode makes the screen show errorStr as a toast.
        server = TestBackend.start("teacher_api/user/detail", "{\"errorCode\":1,\"errorStr\":\"用户不存在\"}");
        Robolectric.buildActivity(StudentIntroDetailActivity.class,
                profile(StudentIntroDetailActivity.class, 99, "u99")).setup();
        // showedToast matches any toast shown so far, not only the latest one.
        idleUntil(() -> ShadowToast.showedToast("用户不存在"));
    }

    // G6: a teacher's profile shows the detail and the number of courses returned; unfollowing
    // goes through userfollow/doit. On my own profile there is no follow button.
    @Test
    public void teacherProfileShowsCoursesAndFollowToggle() throws Exception {
        // The teacher detail has followType 1 (already followed) and studentCount 9, and the
        // course list returns two courses. The follow call answers followType 0.
        server = TestBackend.start(
                "teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"avatarLocal\":\"\",\"nicknameLocal\":\"李四\","
                        + "\"feeling\":\"\",\"sex\":1,\"genreLocalModel\":{\"teacherNO\":\"T33\",\"studentCount\":9,"
                        + "\"classCount\":0,\"answerCount\":1,\"rateScore\":5},"
                        + "\"followInfoOfUserIDLocal\":{\"followType\":1}}}",
                "talrorel_api/api/student/schoolbag/found/teacherCourse", "{\"resultCode\":\"0\",\"result\":["
                        + "{\"id\":1,\"courseNm\":\"数学\",\"username\":\"李四\",\"sbjct\":\"数学\"},"
                        + "{\"id\":2,\"courseNm\":\"物理\",\"username\":\"李四\",\"sbjct\":\"物理\"}]}",
                "teacher_api/userfollow/doit", "{\"errorCode\":0,\"results\":{\"followType\":0}}");
        TeacherIntroDetailActivity screen = Robolectric.buildActivity(TeacherIntroDetailActivity.class,
                profile(TeacherIntroDetailActivity.class, 33, "u33")).setup().get();

        idleUntil(() -> text(screen, R.id.info_username_text).contains("李四"));
        assertEquals("教师号：T33", text(screen, R.id.info_teacherno_text));
        // studentCount 9 is shown as plain text "9".
        assertEquals("9", text(screen, R.id.info_student_num));
        assertEquals("取消关注", text(screen, R.id.tv_right));
        // the course list and the detail answer in either order, and the later one sets the class count
        idleUntil(() -> screen.classAdapter.getCount() == 2);
        assertEquals("u33", request("/talrorel_api/api/student/schoolbag/found/teacherCourse").params.get("uuid"));

        screen.findViewById(R.id.rl_right).performClick();
        // A reply of followType 0 shows the unfollow toast and sets the label back to follow.
        idleUntil(() -> ShadowToast.showedToast("取消关注成功"));
        assertEquals("33", request("/teacher_api/userfollow/doit").params.get("targetid"));
        assertEquals("关注", text(screen, R.id.tv_right));

        // userId 7 equals the logged-in id, so the screen treats the profile as the user's own and
        // hides the follow button.
        TeacherIntroDetailActivity mine = Robolectric.buildActivity(TeacherIntroDetailActivity.class,
                profile(TeacherIntroDetailActivity.class, 7, "t7")).setup().get();
        assertEquals(View.GONE, mine.findViewById(R.id.rl_right).getVisibility());
    }

    // G6: a teacher whose detail has neither sex nor avatar still opens; the gender is blank and a
    // tap on the head image opens nothing.
    @Test
    public void teacherProfileWithoutSexOrAvatarOpens() throws Exception {
        // The detail has no sex, no avatar field and no studentCount, and the course list is
        // empty.
        server = TestBackend.start(
                "teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"nicknameLocal\":\"王五\",\"feeling\":\"\","
                        + "\"genreLocalModel\":{\"teacherNO\":\"T34\"},\"followInfoOfUserIDLocal\":{\"followType\":0}}}",
                "talrorel_api/api/student/schoolbag/found/teacherCourse", "{\"resultCode\":\"0\",\"result\":[]}");
        TeacherIntroDetailActivity screen = Robolectric.buildActivity(TeacherIntroDetailActivity.class,
                profile(TeacherIntroDetailActivity.class, 34, "u34")).setup().get();

        idleUntil(() -> text(screen, R.id.info_username_text).contains("王五"));
        // Draining the looper lets every posted callback run before the fields are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A missing sex leaves the gender text empty instead of stopping the screen.
        assertEquals("", screen.genderText.getText().toString());
        screen.findViewById(R.id.info_head_imageview).performClick();
        // Without an avatar the head-image tap starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

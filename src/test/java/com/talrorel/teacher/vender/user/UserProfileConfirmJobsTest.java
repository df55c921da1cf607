/*
 * Checks the teacher profile, certification and student profile screens against a local server
 * loaded with canned profile replies. Before each test, logIn sets the base URL, copies the area
 * database into the app's database folder and stores a login for user 42, so screens that read the
 * stored login or area data can start. Tests fill fields through choose, which clicks a row and
 * feeds the started chooser's result straight back, and then compare the parameters of the logged
 * request found by sent. The student tests also check how grade codes become grade names.
 */
package com.talrorel.teacher.vender.user;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.ClassDetailActivity;
import com.talrorel.teacher.vender.common.IoUtil;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.index.InfoChooseActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * C3b the vender profile screen (UserInfoActivity), C4 (G3) the vender certification request
 * (UserConfirmActivity), and the grade mapping (GradeUtil) as the student profile shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileConfirmJobsTest {

    /**
     * GetMyDetail reply whose nickname, teacherClass, subject and area, school and position names
     * are what the two teacher screens display.
     */
    private static final String DETAIL = "{\"errorCode\":0,\"results\":{\"nickname\":\"王老师\",\"sex\":1,"
            + "\"birthday\":\"1985-03-05\",\"feeling\":\"认真\",\"avatarLocal\":\"\","
            + "\"genreLocalModel\":{\"studentCount\":\"12\",\"rateAvg\":\"4.5\",\"teacherNO\":\"T123456\","
            + "\"currentAreaIDLocalName\":\"北京 海淀\",\"schoolIDLocalName\":\"一中\",\"teacherClass\":2,"
            + "\"teacherSubjects\":\"数学\",\"positonName\":\"教师\"}}}";
    /**
     * UpdateAndUser reply; its nickname is what the stored user info holds after a save.
     */
    private static final String UPDATED = "{\"errorCode\":0,\"results\":{\"id\":42,\"nickname\":\"李老师\","
            + "\"genre\":2,\"level\":1,\"genreLocalModel\":{\"teacherNO\":\"T123456\"}}}";

    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Constant.setBaseUrl(false); // as TeacherApplication does with no "url" preference
        // Creates the databases folder first so the asset copy has somewhere to write.
        app.getDatabasePath("zipArea.db").getParentFile().mkdirs();
        IoUtil.copyAssetDatabase(app, app.getDatabasePath("zipArea.db").getParent()); // as HomeActivity does
        UserHeaderInfoResult login = new UserHeaderInfoResult();
        login.setUserid("42");
        // Both logins use id 42, the userid the update requests are expected to carry.
        UserInfoUtils.saveLoginInfo(app, login);
        TestBackend.logIn(null, null, 42);
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a row that starts a chooser and answers it as that screen would; returns its Intent. */
    private static Intent choose(Activity activity, int row, Intent answer) {
        // The click must start an activity; taking it off the queue means later checks see only
        // newer starts.
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // receiveResult hands the answer to the activity's onActivityResult as if the chooser had
        // returned RESULT_OK.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
        return started;
    }

    private Map<String, String> sent(String path) {
        // Takes the first logged request whose path matches exactly; get() throws if none was
        // sent.
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get().params;
    }

    @Test
    public void profileLoadsThenSavesEditedFieldsAfterEmptyNicknameCheck() throws Exception {
        server = TestBackend.start("teacher_api/user/GetMyDetail", DETAIL,
                "teacher_api/teacher/UpdateAndUser", UPDATED);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        // Waits for GetMyDetail to fill the nickname before the other fields are read.
        idleUntil(() -> text(info, R.id.user_nickname_text).equals("王老师"));
        assertEquals("T123456", text(info, R.id.user_teacherno_text));
        assertEquals("北京 海淀", text(info, R.id.user_address_text));
        assertEquals("初中", text(info, R.id.user_grade_text)); // teacherClass 2
        assertEquals("数学", text(info, R.id.user_subject_text));

        // harmless mistake: the nickname emptied
        ((TextView) info.findViewById(R.id.user_nickname_text)).setText("");
        // With the nickname empty, save stops at the toast.
        info.findViewById(R.id.user_save_btn).performClick();
        assertEquals("您的昵称未填写,请填写之后再提交", ShadowToast.getTextOfLatestToast());

        // The edit screen's result extra replaces the emptied nickname.
        Intent edit = choose(info, R.id.user_nickname_layout, new Intent().putExtra("results", "李老师"));
        assertEquals(InfoEditActiviy.class.getName(), edit.getComponent().getClassName());
        Intent grade = choose(info, R.id.user_grade_layout, new Intent().putExtra("results", "高中"));
        assertEquals(InfoChooseActivity.class.getName(), grade.getComponent().getClassName());
        // The picked grade name shows at once and is only sent when saving.
        assertEquals("高中", text(info, R.id.user_grade_text));
        Intent subject = choose(info, R.id.user_subject_layout, new Intent().putExtra("results", "数学,物理"));
        // choosetype 1 marks the subject chooser, whose answer can hold several subjects joined by
        // commas.
        assertEquals(1, subject.getIntExtra("choosetype", 0));
        info.findViewById(R.id.user_school_layout).performClick(); // no area picked on this screen
        assertEquals("您需要先选择地区", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.user_save_btn).performClick();
        idleUntil(info::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = sent("/teacher_api/teacher/UpdateAndUser");
        assertEquals("42", sent.get("userid"));
        assertEquals("李老师", sent.get("nickname"));
        // The grade name is sent as its code: 高中 gives 3, just as the loaded teacherClass 2 showed
        // as 初中.
        assertEquals("3", sent.get("teacherclass"));
        assertEquals("数学,物理", sent.get("teachersubjects"));
        // After a successful save, the stored user info holds the nickname from the UPDATED reply.
        assertEquals("李老师", UserInfoUtils.getUserInfo(info).getNickname());
    }

    @Test
    public void certifyButtonFollowsAuthStatus() throws Exception {
        server = TestBackend.start("teacher_api/user/GetMyDetail", DETAIL);
        UserInfoActivity certified = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("authstatus", 1)).setup().get();
        // authstatus 1 is already certified, so the right-hand button only shows a toast.
        certified.findViewById(R.id.activity_right_text).performClick();
        assertEquals("尊敬的用户，您已认证成功！", ShadowToast.getTextOfLatestToast());

        UserInfoActivity pending = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("authstatus", 3)).setup().get();
        pending.findViewById(R.id.activity_right_text).performClick();
        assertEquals("尊敬的用户，您的审批意见提交成功，请您耐心等待!", ShadowToast.getTextOfLatestToast());
        // authstatus 3 is a pending request: a toast again, and no certification screen starts.
        assertEquals(null, shadowOf(pending).getNextStartedActivity());

        UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("authstatus", 0)).setup().get();
        none.findViewById(R.id.activity_right_text).performClick();
        // Of the three statuses, only authstatus 0 opens UserConfirmActivity.
        assertEquals(UserConfirmActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationRequestChecksRealNameThenSendsPendingAndOpensSuccess() throws Exception {
        server = TestBackend.start("teacher_api/user/GetMyDetail", DETAIL,
                "teacher_api/teacher/UpdateAndUser", UPDATED);
        UserConfirmActivity confirm = Robolectric.buildActivity(UserConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserConfirmActivity.class)).setup().get();
        // School, grade and position come from the same GetMyDetail reply that the profile screen
        // uses.
        idleUntil(() -> text(confirm, R.id.user_school_text).equals("一中"));
        assertEquals("初中", text(confirm, R.id.user_grade_text));
        assertEquals("教师", text(confirm, R.id.user_position_text));

        // harmless mistake: no real name (the loaded profile has none)
        assertEquals("", text(confirm, R.id.user_realname_text));
        confirm.findViewById(R.id.user_confirm_btn).performClick();
        assertEquals("请填写您的真实姓名", ShadowToast.getTextOfLatestToast());
        // The missing real name blocks the request, so no UpdateAndUser call was logged.
        assertFalse(server.requests().stream().anyMatch(r -> r.path.endsWith("UpdateAndUser")));

        choose(confirm, R.id.user_realname_layout, new Intent().putExtra("results", "王小明"));
        choose(confirm, R.id.user_confirm_layout, new Intent().putExtra("results", "AG01"));
        // radio_woman is sent as sex 2.
        confirm.findViewById(R.id.radio_woman).performClick();
        confirm.findViewById(R.id.user_confirm_btn).performClick();
        // peekNextStartedActivity leaves the Intent in the queue so the next line can take it.
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent success = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ConfirmSuccessActivity.class.getName(), success.getComponent().getClassName());
        Map<String, String> sent = sent("/teacher_api/teacher/UpdateAndUser");
        // The request is sent with authstatus 3, the same value the profile screen answers with
        // the pending toast.
        assertEquals("3", sent.get("authstatus"));
        assertEquals("42", sent.get("userid"));
        assertEquals("王小明", sent.get("realname"));
        assertEquals("AG01", sent.get("authcode"));
        assertEquals("2", sent.get("sex"));

        // the success screen answering OK closes this one with OK
        shadowOf(confirm).receiveResult(success, Activity.RESULT_OK, new Intent());
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void studentProfileShowsGradeNamesFromCodes() throws Exception {
        server = TestBackend.start(
                "teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"nicknameLocal\":\"小明\",\"sex\":2,"
                        + "\"avatar\":\"\",\"feeling\":\"\",\"birthday\":\"2005-01-01\",\"genreLocalModel\":{"
                        + "\"studentNO\":\"S1\",\"studentClass\":22},\"followInfoOfUserIDLocal\":{\"followType\":2}}}",
                "teacher_api/internetclass/list", "{\"errorCode\":0,\"results\":["
                        + "{\"id\":5,\"title\":\"函数\",\"currentAreaID\":\"x\",\"studentClass\":31,\"teacherSubject\":\"数学\","
                        + "\"costGold\":\"0\",\"isEnd\":\"false\"},"
                        + "{\"id\":6,\"title\":\"未知\",\"currentAreaID\":\"x\",\"studentClass\":99,\"teacherSubject\":\"语文\","
                        + "\"costGold\":\"50\",\"isEnd\":\"true\"}]}");
        StudentInfoActivity student = Robolectric.buildActivity(StudentInfoActivity.class,
                new Intent().putExtra("id", "7")).setup().get();
        // The grade name lands in the info_student_subject view: studentClass 22 shows as 初二 once
        // the detail reply is handled.
        idleUntil(() -> text(student, R.id.info_student_subject).equals("初二"));
        // sex 2 shows as 女.
        assertEquals("女", text(student, R.id.info_student_gender));
        // The id extra "7" is sent as id.
        assertEquals("7", sent("/teacher_api/user/detail").get("id"));

        // classAdapter is read straight from the activity; internetclass/list returns two classes.
        idleUntil(() -> student.classAdapter.getCount() == 2);
        // A throwaway ListView acts as parent so getView can inflate rows outside the screen's own
        // list.
        ListView list = new ListView(student);
        View first = student.classAdapter.getView(0, null, list);
        View second = student.classAdapter.getView(1, null, list);
        assertEquals(" 高一 数学", ((TextView) first.findViewById(R.id.class_info_desc_text)).getText().toString());
        // studentClass 31 gives 高一, but 99 gives an empty name, which leaves two spaces before the
        // subject: " 高一 数学" against "  语文".
        assertEquals("  语文", ((TextView) second.findViewById(R.id.class_info_desc_text)).getText().toString());
        assertEquals("免费", ((TextView) first.findViewById(R.id.class_info_pay_text)).getText().toString());
        // costGold "0" shows as free, while "50" shows as a per-person price.
        assertEquals("￥50/每人", ((TextView) second.findViewById(R.id.class_info_pay_text)).getText().toString());

        // a class row opens that class's detail
        ListView classes = ((PullToRefreshListView) student.findViewById(R.id.classlistview)).getRefreshableView();
        // Position getHeaderViewsCount is the first class row, just past the pull-to-refresh
        // header.
        classes.performItemClick(null, classes.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(student).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's class id 5 is passed as an int extra.
        assertEquals(5, detail.getIntExtra("classId", 0));
    }

    @Test
    public void studentProfileWithoutSexShowsUnknownGender() throws Exception {
        server = TestBackend.start("teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"nicknameLocal\":\"小明\","
                + "\"genreLocalModel\":{\"studentClass\":22},\"followInfoOfUserIDLocal\":{\"followType\":2}}}");
        StudentInfoActivity student = Robolectric.buildActivity(StudentInfoActivity.class,
                new Intent().putExtra("id", "7")).setup().get();
        // With no sex field in the reply, the gender view shows 未知.
        idleUntil(() -> text(student, R.id.info_student_gender).equals("未知"));
    }
}

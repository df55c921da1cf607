/*
 * Robolectric tests for sharing a pocket class, its QR code screen, the pocket-class settings
 * screen and the network-class detail screen. Before each test it logs in with a teacher uuid and
 * stores a Teacher in UserSessionManager, and the screens read the nickname and number from it.
 * openPocketClass opens ClassMainActivity as a pocket class and waits for its share data.
 * shareBoard opens the ShareDialogFragment and returns its grid, and choose clicks one cell of it.
 * Each share channel adds its own eventType to the same shareUrl, and the tests check that link on
 * the platform share, on the clipboard copy and in the QR screen's extra.
 */
package com.talrorel.teacher.home.course;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.common.enums.ClassType;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.ShareDialogFragment;
import com.talrorel.teacher.home.StudentIntroDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** E5 share a class, E6 its QR code, E7 pocket-class settings and members, E20 class detail and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ClassShareJobsTest {

    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":";
    /**
     * Share reply whose shareUrl is the base of every link the tests check.
     */
    private static final String SHARE = OK + "{\"classId\":101,\"classNm\":\"口袋数学\",\"title\":\"邀请\",\"content\":\"加入我的班级\","
            + "\"shareUrl\":\"http://www.example/class/101\",\"thumbnailUrl\":\"http://img.example/t.png\"}}";
    private StandInServer server;

    @Before
    public void logIn() {
        TestBackend.logIn("t0k3n", "tchr-uuid-1", 0);
        Teacher teacher = new Teacher();
        teacher.setUserBasic(new Teacher.UserBasic());
        teacher.getUserBasic().setNicknm("王老师");
        teacher.setTchrNo("T1001");
        // The settings screens read the teacher's nickname and number from this session object,
        // not from any server reply.
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a student list reply with n entries in which student i has uuid "s"+i, id i and
     * nickname 学生 followed by i. The comma goes before every entry except the first, so members(2)
     * yields the two objects for s1 and s2 separated by one comma. Unlike OK, its resultCode is a
     * number.
     */
    private static String members(int n) {
        StringBuilder sb = new StringBuilder("{\"resultCode\":0,\"result\":{\"stdntList\":[");
        for (int i = 1; i <= n; i++) {
            sb.append(i > 1 ? "," : "").append("{\"stdntUuid\":\"s").append(i).append("\",\"stdntId\":").append(i)
                    .append(",\"nickName\":\"学生").append(i).append("\"}");
        }
        return sb.append("]}}").toString();
    }

    /** Opens the pocket class as CreatePocketClassActivity does, after its share data arrived. */
    private ClassMainActivity openPocketClass() throws Exception {
        // The type extra set to POCKET_CLASS's code is what makes ClassMainActivity handle the
        // class as a pocket class.
        Intent open = new Intent().putExtra("id", 101).putExtra("type", ClassType.POCKET_CLASS.getCode());
        final ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class, open).setup().get();
        // Waits for one request to the share path, and then for rl_sign to get a listener, which
        // the test takes as the sign that the share data was applied.
        awaitRequest(server, "/api_common/class/share", 1);
        idleUntil(() -> main.findViewById(R.id.rl_sign).hasOnClickListeners());
        return main;
    }

    private static GridView shareBoard(ClassMainActivity main) throws Exception {
        assertTrue(click(main.findViewById(R.id.rl_right)));
        // Looked up by tag in the framework FragmentManager, not the support one.
        ShareDialogFragment board = (ShareDialogFragment) main.getFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertNotNull(board);
        return (GridView) board.getView().findViewById(R.id.gv_share);
    }

    private static void choose(GridView grid, int position) {
        // Builds the cell's view and clicks at that position, then idles the main looper so that
        // work posted by the click runs before the caller checks the result.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareBoardSendsToPlatformsCopiesLinkAndOpensQrCode() throws Exception {
        server = TestBackend.start("api_common/class/share", SHARE);
        ClassMainActivity main = openPocketClass();

        GridView grid = shareBoard(main);
        // The board on the class screen has six cells, while the one on the QR screen has four.
        assertEquals(6, grid.getAdapter().getCount());
        // Clears the log so that get(0) is the first line written by this share.
        ShadowLog.clear();
        choose(grid, 0);
        // The share action writes its target under the "ShareAction" tag, and the test checks that
        // line.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.contains("shares to WEIXIN"));
        // Cell 0 adds eventType=5. Because shareUrl has no query, the parameters start with "?".
        assertTrue(shared, shared.contains("targetUrl=http://www.example/class/101?eventName=teacher_class_share&eventType=5"));
        assertTrue(shared, shared.contains("title=邀请"));

        // Cell 4 copies the link with eventType=1 to the clipboard and shows the copy_success
        // toast.
        choose(shareBoard(main), 4);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.example/class/101?eventName=teacher_class_share&eventType=1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // Cell 5 opens the QR screen with eventType=2 in its url extra.
        choose(shareBoard(main), 5);
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(101, qr.getIntExtra("id", -1));
        assertEquals("口袋数学", qr.getStringExtra("name"));
        assertEquals("http://www.example/class/101?eventName=teacher_class_share&eventType=2", qr.getStringExtra("url"));
    }

    @Test
    public void qrCodeIsDrawnAndSavedOnce() throws Exception {
        server = TestBackend.start();
        final ClassQRCodeActivity qr = Robolectric.buildActivity(ClassQRCodeActivity.class, new Intent()
                .putExtra("id", 101).putExtra("title", "班级二维码").putExtra("name", "口袋数学")
                .putExtra("url", "http://www.example/class/101?eventType=2")).setup().get();
        assertEquals("口袋数学", ((TextView) qr.findViewById(R.id.tv_class_name)).getText().toString());
        // The save and share buttons get listeners only once the QR image is ready, so the test
        // idles until both have them.
        idleUntil(() -> qr.saveButton.hasOnClickListeners() && qr.shareButton.hasOnClickListeners());
        assertNotNull(qr.qrImage.getDrawable());

        assertTrue(click(qr.saveButton));
        // The first save shows picture_save_success, and a second save of the same image shows
        // picture_exist.
        idleUntil(() -> qr.getString(R.string.picture_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(click(qr.saveButton));
        idleUntil(() -> qr.getString(R.string.picture_exist).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(click(qr.shareButton));
        idleUntil(() -> qr.getFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        ShareDialogFragment board = (ShareDialogFragment) qr.getFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertEquals(4, ((GridView) board.getView().findViewById(R.id.gv_share)).getAdapter().getCount());
    }

    @Test
    public void pocketClassSettingsShowDetailAndMembers() throws Exception {
        server = TestBackend.start(
                "api_common/class/share", SHARE,
                "api_tchr/tchrPocketClass/detail", OK + "{\"courseId\":101,\"classNm\":\"口袋数学\",\"nickNm\":\"王老师\","
                        + "\"grade\":11,\"sbjct\":\"数学\",\"stdntNmbr\":8,\"stdntNmbrLmttn\":50}}",
                "talrorel_api/api/teacher/netCls/stdnt/list", members(8));
        ClassMainActivity main = openPocketClass();
        // In a pocket class, rl_sign opens PocketClassDetailActivity instead of a sign screen.
        assertTrue(click(main.findViewById(R.id.rl_sign)));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(PocketClassDetailActivity.class.getName(), settings.getComponent().getClassName());

        final PocketClassDetailActivity detail = Robolectric.buildActivity(PocketClassDetailActivity.class, settings).setup().get();
        // The detail request and the member request both send classId as the string "101".
        assertEquals("101", awaitRequest(server, "/api_tchr/tchrPocketClass/detail", 1).params.get("classId"));
        assertEquals("101", awaitRequest(server, "/talrorel_api/api/teacher/netCls/stdnt/list", 1).params.get("classId"));
        final GridView grid = (GridView) detail.findViewById(R.id.gv_class_member);
        // The member grid first shows 6 of the 8 students.
        idleUntil(() -> detail.classDetail != null && grid.getAdapter().getCount() == 6);
        assertEquals("口袋数学", detail.className.getText().toString());
        // Grade 11 with sbjct 数学 is shown as "初中-数学".
        assertEquals("初中-数学", detail.subjectText.getText().toString());
        // The count and the limit come from stdntNmbr 8 and stdntNmbrLmttn 50.
        assertEquals("班级成员（8/50）", detail.memberCountText.getText().toString());

        // all members, then back to six
        detail.memberCountLayout.performClick();
        assertEquals(8, grid.getAdapter().getCount());
        detail.memberCountLayout.performClick();
        assertEquals(6, grid.getAdapter().getCount());

        // Position 2 is the third student, so its uuid is "s3".
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent student = shadowOf(detail).getNextStartedActivity();
        assertEquals(StudentIntroDetailActivity.class.getName(), student.getComponent().getClassName());
        assertEquals("s3", student.getStringExtra("uuid"));

        assertTrue(click(detail.subjectLayout));
        Intent subject = shadowOf(detail).getNextStartedActivity();
        assertEquals(SelectSubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals(101, subject.getIntExtra("id", -1));
        assertEquals(11, subject.getIntExtra("gradeId", -1));
        // Delivers the subject picker's result as if the user had chosen one. The subject text is
        // rebuilt from the returned grade and sbjct.
        shadowOf(detail).receiveResult(subject, android.app.Activity.RESULT_OK,
                new Intent().putExtra("grade", "初中").putExtra("gradeId", 21).putExtra("sbjct", "物理"));
        assertEquals("初中-物理", detail.subjectText.getText().toString());

        detail.findViewById(R.id.ll_send_qrcode).performClick();
        Intent qr = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The settings screen sends the same eventType=2 link as the share board's QR cell.
        assertEquals("http://www.example/class/101?eventName=teacher_class_share&eventType=2", qr.getStringExtra("url"));
    }

    @Test
    public void pocketClassSettingsOpenWithoutShareData() throws Exception {
        server = TestBackend.start();
        // no "shareClass" extra, which onCreate tolerates: onResume must not fail on it
        PocketClassDetailActivity detail = Robolectric.buildActivity(PocketClassDetailActivity.class, new Intent())
                .setup().get();
        // The nickname comes from the Teacher stored in the session during setup.
        assertEquals("王老师", detail.nickName.getText().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void classDetailShowsMembersAndTogglesNotifications() throws Exception {
        // In this reply the counts are strings, needNotice is 1 and rfndType is 2.
        server = TestBackend.start(
                "talrorel_api/api/teacher/cls/detail", "{\"resultCode\":0,\"result\":{\"clsDetail\":{\"clsId\":55,"
                        + "\"classNm\":\"初二物理\",\"courseNm\":\"物理提高\",\"nickname\":\"王老师\",\"stdntNmbr\":\"13\","
                        + "\"stdntNmbrLmttn\":\"30\",\"suitblStdnt\":\"初二\",\"needNotice\":1,\"rfndType\":2,"
                        + "\"startDt\":1458000000000,\"endDt\":1468000000000}}}",
                "talrorel_api/api/teacher/netCls/stdnt/list", members(13),
                "talrorel_api/api/teacher/cls/setnotice", "{\"resultCode\":0,\"result\":{}}");
        final ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, new Intent()
                .putExtra("classNm", "初二物理").putExtra("classId", 55).putExtra("hasPer", true)).setup().get();
        final TextView teacher = (TextView) detail.findViewById(R.id.teacherName);
        final TextView memberCount = (TextView) detail.findViewById(R.id.tv_class_mem_list);
        // The detail and the member list arrive separately, so the test waits for both the teacher
        // name and a member count that ends in "(13)".
        idleUntil(() -> "王老师".equals(teacher.getText().toString()) && memberCount.getText().toString().endsWith("(13)"));
        assertEquals("13/30", ((TextView) detail.findViewById(R.id.textClassMember)).getText().toString());
        // The teacher number comes from the session's Teacher, since the reply has no such field.
        assertEquals("T1001", ((TextView) detail.findViewById(R.id.teacherId)).getText().toString());
        // With rfndType 2, the refund text is hidden and the first-free text is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.textRefund).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textFirstFree).getVisibility());
        GridView grid = (GridView) detail.findViewById(R.id.gridView);
        // The grid shows 12 of the 13 students until "view all" is clicked.
        assertEquals(12, grid.getAdapter().getCount());
        detail.findViewById(R.id.tv_view_all).performClick();
        assertEquals(13, grid.getAdapter().getCount());

        View noticeSwitch = detail.findViewById(R.id.switchNotice);
        assertFalse(noticeSwitch.isSelected()); // needNotice 1: notices on
        // Clicking flips the switch to selected and sends needNotice "0" for classId "55".
        assertTrue(click(noticeSwitch));
        assertTrue(noticeSwitch.isSelected());
        StandInServer.Request set = awaitRequest(server, "/talrorel_api/api/teacher/cls/setnotice", 1);
        assertEquals("55", set.params.get("classId"));
        assertEquals("0", set.params.get("needNotice"));

        // rl_right opens CourseDetailActivity and passes the class detail as a serializable extra.
        assertTrue(click(detail.findViewById(R.id.rl_right)));
        Intent course = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.talrorel.teacher.home.CourseDetailActivity", course.getComponent().getClassName());
        assertNotNull(course.getSerializableExtra("clsDetailData"));
    }
}

/*
 * Drives the profile-completion screen from an empty submit through each chooser and checks what
 * reaches the server. The one test starts a local backend that answers the upload-token and
 * profile-update paths. It then prepares the app as start-up would: base URL, area database and a
 * logged-in user id. After that it fills avatar, nickname, area, grade, school and subject through
 * simulated results and submits. Success is read from the activity's result code, the latest toast
 * and the parameters the server recorded.
 */
package com.talrorel.teacher.account;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.common.IoUtil;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** B8 complete the profile after registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoJobsTest {

    /**
     * Created in the test and stopped in stopServer; stays null if the test throws before
     * TestBackend.start returns.
     */
    private StandInServer server;

    /**
     * Runs after each test so the backend does not outlive it; the null check covers a test that
     * never started one.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Clicks a row that starts a chooser screen and answers it as that screen would. */
    private static void choose(RegisterInfoActivity info, int row, Intent answer) {
        info.findViewById(row).performClick();
        // The intent the click just started is handed back with the answer, so the result reaches
        // whatever request code the activity used for that row.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    @Test
    public void profileIsSavedEvenIfAvatarUploadFails() throws Exception {
        server = TestBackend.start(
                "teacher_api/qiniu/getUploadTokenForQiniu", "{\"errorCode\":0,\"results\":{\"isFileExistInQiniu\":false,"
                        + "\"uploadToken\":\"t\",\"SaveKey\":\"k\",\"urlPreview\":\"http://img.example/a.jpg\"}}",
                "teacher_api/teacher/UpdateAndUser", "{\"errorCode\":0,\"results\":{\"id\":42,\"nickname\":\"王老师\","
                        + "\"genre\":2,\"level\":1,\"genreLocalModel\":{\"teacherNO\":\"T1\"}}}");
        Context app = RuntimeEnvironment.getApplication();
        Constant.setBaseUrl(false); // as TeacherApplication does at start with no "url" preference
        // Creates the databases directory so the asset copy below has somewhere to write.
        app.getDatabasePath("zipArea.db").getParentFile().mkdirs();
        IoUtil.copyAssetDatabase(app, app.getDatabasePath("zipArea.db").getParent()); // as HomeActivity does
        UserHeaderInfoResult login = new UserHeaderInfoResult();
        login.setUserid("42");
        // Only the user id is set; the update request later sends it as userid, asserted to be 42.
        UserInfoUtils.saveLoginInfo(app, login);

        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class,
                new Intent(app, RegisterInfoActivity.class)).setup().get();
        info.findViewById(R.id.info_register_btn).performClick();
        // Submitting an empty form only raises this toast naming the five missing fields; the same
        // activity is then filled in and reused.
        assertEquals("您的昵称,地区,年级,学校,科目未填写,请填写之后再提交", ShadowToast.getTextOfLatestToast());

        // avatar: album, then crop; Qiniu's upload has no network here
        info.findViewById(R.id.register_head_imageview).performClick();
        // Item 1 of the picture dialog is the album choice. The next started activity is the
        // picker, answered with a content URI, and the one after it is the crop, answered with a
        // 20x20 bitmap in the data extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The upload runs on the activity's static task; waiting until it is FINISHED keeps its
        // outcome from racing the later submit.
        idleUntil(() -> RegisterInfoActivity.task.getStatus() == AsyncTask.Status.FINISHED);

        choose(info, R.id.register_nickname_layout, new Intent().putExtra("results", "王老师"));
        info.findViewById(R.id.register_address_layout).performClick();
        // The area row opens a popup rather than an activity, and confirming it unchanged keeps
        // its default choice, which is why only the presence of currentareaid is checked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        choose(info, R.id.register_grade_layout, new Intent().putExtra("results", "初中"));
        // The school chooser answers with an int id and a name; the id reaches the request as the
        // string 7.
        choose(info, R.id.register_school_layout, new Intent().putExtra("schoolId", 7).putExtra("schoolName", "一中"));
        choose(info, R.id.user_subject_layout, new Intent().putExtra("results", "数学"));
        info.findViewById(R.id.info_register_btn).performClick();

        // Submitting goes over the network, so the test idles until the activity finishes itself.
        idleUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.requests().stream()
                .filter(r -> r.path.equals("/teacher_api/teacher/UpdateAndUser")).findFirst().get().params;
        assertEquals("42", sent.get("userid"));
        assertEquals("王老师", sent.get("nickname"));
        assertEquals("7", sent.get("schoolid"));
        assertEquals("数学", sent.get("teachersubjects"));
        // The avatar sent is the preview URL from the token answer, even though the upload had no
        // network to reach.
        assertEquals("http://img.example/a.jpg", sent.get("avatar"));
        assertTrue(sent.containsKey("currentareaid"));
    }
}

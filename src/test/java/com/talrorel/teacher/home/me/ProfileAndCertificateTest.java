/*
 * Drives four teacher-side screens through Robolectric against a StandInServer started per test:
 * the profile screen, the certification screen with its area wheel and subject popup, the school
 * picker, and the one-field editor InfoEditActiviy. Each test starts the screen, clicks its rows,
 * feeds results back with receiveResult, and then checks toasts, started intents or the parameters
 * the server received. The field certificate holds whichever activity is under test. Both helpers
 * read from it, so every test that calls them assigns it first. The setup logs in and copies the
 * area database before any screen starts.
 */
package com.talrorel.teacher.home.me;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.common.IoUtil;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.user.ConfirmSuccessActivity;
import com.talrorel.teacher.vender.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile (C3) with its stage names, applying for certification (C4) with the area wheel, the school picker (C5) and the one-field
 * editor (C6) it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndCertificateTest {

    private StandInServer server;
    /**
     * Holds the activity under test, even when that is ProfileActivity. openAreaWheel and text
     * both read from it.
     */
    private Activity certificate;

    @Before
    public void logIn() throws Exception {
        // An empty Teacher with a non-null UserBasic is put in the session before any screen is
        // built, so screens that read the session teacher find one.
        TestBackend.logIn(null, "tchr-uuid-1", 42);
        Teacher teacher = new Teacher();
        teacher.setUserBasic(new Teacher.UserBasic());
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
        // HomeActivity copies the bundled area table the same way before the Me tab is used.
        IoUtil.copyAssetDatabase(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getDatabasePath("zipArea.db").getParent() + "/");
    }

    /**
     * Runs after every test, including failed ones, so the next test's TestBackend.start does not
     * meet a server that is still running.
     */
    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void profileShowsStageNamesAndSavesAnEditedNickname() throws Exception {
        server = TestBackend.start(
                "learn_api_common/user/query", "{\"resultCode\":\"0\",\"result\":{\"uuid\":\"tchr-uuid-1\","
                        + "\"userBasic\":{\"nicknm\":\"王老师\",\"gndr\":1},\"tchrNo\":\"T1001\",\"ggrphyCd\":\"110101\","
                        + "\"ggrphyNm\":\"北京市 市辖区 东城区\",\"schoolId\":1001,\"schoolNm\":\"北京市第四中学\","
                        + "\"tchrClass\":11,\"tchrSbjct\":\"数学\"}}",
                "talrorel_api_tchr/teacher/edit", "{\"resultCode\":\"0\",\"result\":{}}");
        certificate = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("title", "王老师"))
                .setup().get();
        // The nickname only appears once the user/query response has been handled, so the test
        // waits for it before reading anything else.
        idleUntil(() -> "王老师".equals(text(R.id.tv_nick_name)));
        // The test expects tchrClass 11 and tchrSbjct 数学 from the response to be shown as 初中-数学.
        assertEquals("初中-数学", text(R.id.tv_subject));

        certificate.findViewById(R.id.ll_nick_name).performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this point.
        Intent edit = shadowOf(certificate).getNextStartedActivity();
        assertEquals(InfoEditActiviy.class.getName(), edit.getComponent().getClassName());
        assertEquals(4, edit.getIntExtra("edittype", -1));
        // An empty results string is delivered as if the editor returned it, so saving must stop
        // at the nickname check with the toast.
        shadowOf(certificate).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("results", ""));
        certificate.findViewById(R.id.btn_save).performClick();
        assertEquals("您的昵称未填写,请填写之后再提交", ShadowToast.getTextOfLatestToast());

        // The same request intent is reused to deliver the filled-in nickname. onActivityResult
        // matches on it only through receiveResult.
        shadowOf(certificate).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("results", "王大明"));
        certificate.findViewById(R.id.btn_save).performClick();
        String body = awaitRequest(server, "/talrorel_api_tchr/teacher/edit", 1).params.toString();
        // The saved body carries the edited nickname together with schoolId 1001 and ggrphyCd
        // 110101 taken from the query response. Fields the user did not touch are sent back
        // unchanged.
        assertTrue(body, body.contains("王大明") && body.contains("1001") && body.contains("110101"));
        idleUntil(certificate::isFinishing);
    }

    @Test
    public void areaWheelFollowsProvinceAndCityAndReopensAtTheChosenDistrict() throws Exception {
        server = TestBackend.start();
        // A server with no routes is enough, since nothing in this test waits on a response.
        certificate = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        // Clicking the school row before an area is chosen only shows a toast and starts nothing.
        certificate.findViewById(R.id.ll_school).performClick();
        assertEquals("您需要先选择地区", ShadowToast.getTextOfLatestToast());

        PopupWindow popup = openAreaWheel();
        WheelView province = (WheelView) popup.getContentView().findViewById(R.id.id_province);
        WheelView city = (WheelView) popup.getContentView().findViewById(R.id.id_city);
        // Confirming without turning any wheel takes the first entry of each level, which gives
        // 北京市 市辖区 东城区.
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("北京市 市辖区 东城区", text(R.id.tv_address));

        popup = openAreaWheel();
        province = (WheelView) popup.getContentView().findViewById(R.id.id_province);
        city = (WheelView) popup.getContentView().findViewById(R.id.id_city);
        province.setCurrentItem(2); // 江苏省: its first city and district follow
        // After the province changes, the city wheel is expected to drop back to index 0.
        assertEquals(0, city.getCurrentItem());
        city.setCurrentItem(1); // 苏州市
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Province index 2 with city index 1 and the first district gives 江苏省 苏州市 虎丘区.
        assertEquals("江苏省 苏州市 虎丘区", text(R.id.tv_address));

        popup = openAreaWheel();
        // Reopening the wheel must restore the indices last confirmed (province 2, city 1), not
        // reset them to 0.
        assertEquals(2, ((WheelView) popup.getContentView().findViewById(R.id.id_province)).getCurrentItem());
        assertEquals(1, ((WheelView) popup.getContentView().findViewById(R.id.id_city)).getCurrentItem());
        // Closed without confirming, so tv_address keeps the 江苏省 choice.
        popup.dismiss();

        certificate.findViewById(R.id.ll_school).performClick();
        Intent pick = shadowOf(certificate).getNextStartedActivity();
        assertEquals(ChooseSchoolActivity.class.getName(), pick.getComponent().getClassName());
        // With an area chosen, the school picker is started with that district's code. The test
        // expects 320505 for 虎丘区.
        assertEquals("320505", pick.getStringExtra("aroundid"));
    }

    @Test
    public void certificateNeedsANameThenSendsTheApplication() throws Exception {
        server = TestBackend.start("edu_api_tchr/teacher/bindAgent", "{\"resultCode\":\"0\",\"result\":{}}");
        certificate = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        // With every field empty, the first check to fail is the real name.
        certificate.findViewById(R.id.btn_certificate).performClick();
        assertEquals("请填写您的真实姓名", ShadowToast.getTextOfLatestToast());

        certificate.findViewById(R.id.ll_real_name).performClick();
        Intent edit = shadowOf(certificate).getNextStartedActivity();
        assertEquals(InfoEditActiviy.class.getName(), edit.getComponent().getClassName());
        shadowOf(certificate).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("results", "张三"));
        certificate.findViewById(R.id.ll_position).performClick();
        shadowOf(certificate).receiveResult(shadowOf(certificate).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("results", "教研组长"));
        certificate.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 is shown as 05 in 1985-05-20.
        date.updateDate(1985, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper before tv_birthday is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1985-05-20", text(R.id.tv_birthday));
        // The default wheel choice is confirmed, and the request body is then expected to carry
        // 110101 for it.
        openAreaWheel().getContentView().findViewById(R.id.btn_confirm).performClick();
        certificate.findViewById(R.id.ll_school).performClick();
        shadowOf(certificate).receiveResult(shadowOf(certificate).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("schoolId", 1001).putExtra("schoolName", "北京市第四中学"));
        certificate.findViewById(R.id.ll_subject).performClick();
        View subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView stages = (ListView) subjects.findViewById(R.id.lv_subject);
        // getView builds the row straight from the adapter, so its tv_grade can be clicked without
        // the ListView being laid out.
        stages.getAdapter().getView(5, null, stages).findViewById(R.id.tv_grade).performClick(); // 其他: typed subject
        ((EditText) subjects.findViewById(R.id.et_sub)).setText("书法");
        subjects.findViewById(R.id.iv_add_sub).performClick();
        // Only the suffix is checked, because the stage part in front of the dash comes from the
        // row that was clicked.
        assertTrue(text(R.id.tv_subject).endsWith("-书法"));

        certificate.findViewById(R.id.btn_certificate).performClick();
        // The certificate click opens a popup instead of sending straight away. Its btn_confirm is
        // what sends bindAgent.
        View skipInvite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        skipInvite.findViewById(R.id.btn_confirm).performClick();
        StandInServer.Request sent = awaitRequest(server, "/edu_api_tchr/teacher/bindAgent", 1);
        String body = sent.params.toString();
        assertTrue(body, body.contains("张三") && body.contains("教研组长") && body.contains("110101")
                && body.contains("1001") && body.contains("000000"));
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below still returns it.
        idleUntil(() -> shadowOf(certificate).peekNextStartedActivity() != null);
        assertEquals(ConfirmSuccessActivity.class.getName(),
                shadowOf(certificate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schoolIsPickedFromTheListOrTypedIn() throws Exception {
        server = TestBackend.start("api_common/school/list",
                "{\"resultCode\":\"0\",\"result\":[{\"id\":1001,\"schoolNm\":\"北京市第四中学\"}]}");
        // The aroundid extra is set, so the screen asks the server for the school list as soon as
        // it starts.
        Activity choose = Robolectric.buildActivity(ChooseSchoolActivity.class,
                new Intent().putExtra("aroundid", "110101")).setup().get();
        awaitRequest(server, "/api_common/school/list", 1);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) choose
                .findViewById(R.id.ptrlv_school)).getRefreshableView();
        // Data rows start after the header rows, so the first school sits at the index equal to
        // the header count.
        int first = list.getHeaderViewsCount();
        // Waits until the adapter holds more rows than its headers and footers, which means at
        // least one school has arrived.
        idleUntil(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        // The clicked school is returned as the activity result with its id and name.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        assertEquals(1001, shadowOf(choose).getResultIntent().getIntExtra("schoolId", 0));
        assertEquals("北京市第四中学", shadowOf(choose).getResultIntent().getStringExtra("schoolName"));

        // This screen gets no aroundid extra.
        Activity add = Robolectric.buildActivity(ChooseSchoolActivity.class, new Intent()).setup().get();
        // this one asks for its list too: let its answer land here, not in the next test
        awaitRequest(server, "/api_common/school/list", 2);
        // first is reused here, so this list is assumed to have the same number of header rows as
        // the first one.
        ListView addList = ((com.handmark.pulltorefresh.library.PullToRefreshListView) add
                .findViewById(R.id.ptrlv_school)).getRefreshableView();
        idleUntil(() -> addList.getAdapter().getCount() > first + addList.getFooterViewsCount());
        ((EditText) add.findViewById(R.id.et_school)).setText("新建实验学校");
        add.findViewById(R.id.btn_add).performClick();
        // A typed-in school comes back with only its name, and the screen finishes.
        assertEquals("新建实验学校", shadowOf(add).getResultIntent().getStringExtra("schoolName"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void editorChecksTheTeacherNumberAndLooksUpAnInviteCode() throws Exception {
        server = TestBackend.start("learn_api/api/account/queryAgentByCD",
                "{\"resultCode\":0,\"result\":{\"agentInfo\":{\"name\":\"李代理\",\"mobile\":\"13800000000\"}}}");
        // edittype 0 is the mode these checks run against. ori is shown as the starting text.
        Activity number = Robolectric.buildActivity(InfoEditActiviy.class,
                new Intent().putExtra("edittype", 0).putExtra("ori", "12ab")).setup().get();
        number.findViewById(R.id.rl_right).performClick();
        // 12ab has 4 characters, below the 6 to 12 range, so saving is refused with a toast.
        assertEquals("教师号需要6-12位的数字或字母", ShadowToast.getTextOfLatestToast());
        ((EditText) number.findViewById(R.id.info_edit_text)).setText("ab1234");
        number.findViewById(R.id.rl_right).performClick();
        // ab1234 has 6 characters and passes, so it is set as the results extra.
        assertEquals("ab1234", shadowOf(number).getResultIntent().getStringExtra("results"));

        Activity invite = Robolectric.buildActivity(InfoEditActiviy.class, new Intent().putExtra("edittype", 5))
                .setup().get();
        ((EditText) invite.findViewById(R.id.info_edit_text)).setText("ABC123");
        invite.findViewById(R.id.rl_right).performClick();
        // In edittype 5, saving does not return at once. It first sends the typed code as agentCD.
        assertEquals("ABC123", awaitRequest(server, "/learn_api/api/account/queryAgentByCD", 1).params.get("agentCD"));
        // The dialog built from the queryAgentByCD answer appears later, so the test waits until
        // it is showing and has its confirm button.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        confirm.performClick();
        // Confirming the dialog returns the code itself as the result.
        assertEquals("ABC123", shadowOf(invite).getResultIntent().getStringExtra("results"));
    }

    /**
     * Returns the newest popup in the application, so a reference from an earlier call points at a
     * stale popup once the wheel is reopened.
     */
    private PopupWindow openAreaWheel() {
        certificate.findViewById(R.id.ll_address).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads from certificate, so it is only valid after a test has assigned that field.
     */
    private String text(int id) {
        return ((TextView) certificate.findViewById(id)).getText().toString();
    }

}

/*
 * Tests the network-class creation flow under Robolectric. That flow covers the create form, its
 * picker screens for text, charge, grade and subject, and the preview screen that submits the
 * class. There is no shared setup; each test calls login with an auth status and an area name so
 * it can vary certification and area. The create form gets its pickers' answers through
 * ShadowActivity.receiveResult, so those screens never run there. Each picker is instead built on
 * its own and checked through its result intent and isFinishing. A StandInServer is started only
 * where a request is expected, and tearDown stops it.
 */
package com.talrorel.teacher.home.NetworkClass;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.entity.ClassEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** F3 create a network class, F4 preview and submit it, F5 charge, F6 text value, F7 grade / subject. */
@RunWith(RobolectricTestRunner.class)
public class CreateNetworkClassJobsTest {

    /**
     * Null in tests that start no server, which is why tearDown checks it first.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * authStatus 1 is the certified case and 0 the uncertified one, as the charge tests use them.
     * An empty areaName makes the create form ask for an area. The nickname set on UserBasic is
     * the one the session's teacher carries.
     */
    private static void login(int authStatus, String areaName) {
        TestBackend.logIn("t", "u1", 0);
        Teacher t = new Teacher();
        t.setGgrphyCd("110100");
        t.setGgrphyNm(areaName);
        t.setAuthStatus(authStatus);
        Teacher.UserBasic ub = new Teacher.UserBasic();
        ub.setNicknm("王老师");
        t.setUserBasic(ub);
        UserSessionManager.getInstance().setTeacherUserInfo(t);
    }

    /**
     * setup() takes the activity through create, start and resume, so views and click listeners
     * exist when the helper returns.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Matches the full recorded path, including its leading slash, across every request made so
     * far.
     */
    private boolean received(String path) {
        for (StandInServer.Request r : server.requests()) if (r.path.equals(path)) return true;
        return false;
    }

    @Test
    public void createFormTakesNameAndChargeAndRejectsAnIncompleteClass() throws Exception {
        // Answers the bind-status request with both bindInst and bindAgent set to 0.
        server = TestBackend.start("talrorel_api/api/teacher/netCls/bindStat",
                "{\"resultCode\":0,\"result\":{\"bindStatus\":{\"bindInst\":0,\"bindAgent\":0}}}");
        login(1, "北京");
        CreateNetworkClassActivity create = start(CreateNetworkClassActivity.class, new Intent());
        ShadowActivity sa = shadowOf(create);
        // The city row is filled from the session teacher's area name.
        assertEquals("北京", ((TextView) create.findViewById(R.id.tv_city)).getText().toString());

        create.findViewById(R.id.ll_class_name).performClick();
        ShadowActivity.IntentForResult input = sa.getNextStartedActivityForResult();
        // The class-name row opens InputStringActivity for a result, titled with the class_name
        // string.
        assertEquals(InputStringActivity.class.getName(), input.intent.getComponent().getClassName());
        assertEquals(create.getString(R.string.class_name), input.intent.getStringExtra("title"));
        // A "result" extra fed back with RESULT_OK is written into the class-name row.
        sa.receiveResult(input.intent, Activity.RESULT_OK, new Intent().putExtra("result", "初二数学班"));
        assertEquals("初二数学班", ((TextView) create.findViewById(R.id.tv_class_name)).getText().toString());

        // the charge row answers once the bind status has come back
        idleUntil(() -> received("/talrorel_api/api/teacher/netCls/bindStat"));
        // The first wait only proves the request was sent. This second wait makes sure the charge
        // row's listener is attached, so performClick is not a no-op.
        idleUntil(() -> create.findViewById(R.id.ll_amt).hasOnClickListeners());
        create.findViewById(R.id.ll_amt).performClick();
        ShadowActivity.IntentForResult charge = sa.getNextStartedActivityForResult();
        assertEquals(ChooseChargeActivity.class.getName(), charge.intent.getComponent().getClassName());
        // A paid choice (type 1) at price 50 shows "50" as the price and sets the capacity text to
        // 200.
        sa.receiveResult(charge.intent, Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("price", 50));
        assertEquals("50", ((TextView) create.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("200", ((TextView) create.findViewById(R.id.tv_capacity)).getText().toString());

        // no subject, grade, dates or cover yet
        while (sa.getNextStartedActivity() != null) { }
        // The loop above empties the queue of started intents, so the null check after this click
        // sees only what btn_create itself started.
        create.findViewById(R.id.btn_create).performClick();
        assertEquals(create.getString(R.string.please_fix_class_information), ShadowToast.getTextOfLatestToast());
        assertNull(sa.getNextStartedActivity());
        // The rejected submit leaves the button clickable, so the user can correct the form and
        // try again.
        assertTrue(create.findViewById(R.id.btn_create).isClickable());
    }

    @Test
    public void endDateNeedsAStartDateAndAProfileWithoutAreaIsAskedFor() throws Exception {
        // No routes are given, so the server answers nothing specific. This test checks only local
        // behaviour.
        server = TestBackend.start();
        login(1, "北京");
        CreateNetworkClassActivity create = start(CreateNetworkClassActivity.class, new Intent());
        create.findViewById(R.id.ll_end_time).performClick();
        assertEquals(create.getString(R.string.please_choose_start_time_first), ShadowToast.getTextOfLatestToast());

        // a picker left open when the screen is recreated (rotation) has lost its listener and closes
        ActivityController<CreateNetworkClassActivity> rotated = Robolectric.buildActivity(CreateNetworkClassActivity.class, new Intent()).setup();
        rotated.get().findViewById(R.id.ll_start_time).performClick();
        // The dialog's show() is only queued, so pending transactions are run before the fragment
        // is looked up by tag.
        rotated.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(rotated.get().getSupportFragmentManager().findFragmentByTag("DatePickerDialog"));
        // recreate destroys and rebuilds the activity, and the dialog restored with it is expected
        // to be gone once the looper is idle.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rotated.get().getSupportFragmentManager().findFragmentByTag("DatePickerDialog"));

        login(1, "");
        CreateNetworkClassActivity noArea = start(CreateNetworkClassActivity.class, new Intent());
        // An empty area name makes the form show ConfirmDialogFragment on start, through the
        // platform fragment manager rather than the support one.
        assertNotNull(noArea.getFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
    }

    @Test
    public void previewShowsTheClassAndSubmitsIt() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/netCls/add", "{\"resultCode\":0}");
        login(1, "北京");
        // The entity is filled under the same keys the create form would pass to the preview.
        // Dates are yyyyMMdd strings and the grade is the stage code 21.
        ClassEntity e = new ClassEntity();
        e.put("coursePictr", "http://img.example/c.jpg");
        e.put("classNm", "初二数学班");
        e.put("grade", 21);
        e.put("sbjct", "数学");
        e.put("area", 110100);
        e.put("startDt", "20250301");
        e.put("endDt", "20250601");
        e.put("netClassAmt", 50);
        e.put("stdntNmbrLmttn", 200);
        e.put("suitblStdnt", "初二学生");
        CreateNetClassActivity preview = start(CreateNetClassActivity.class, new Intent().putExtra("entity", e));
        assertEquals("初二数学班", ((TextView) preview.findViewById(R.id.preview_classtitle_text)).getText().toString());
        // netClassAmt 50 is shown as "50".
        assertEquals("50", ((TextView) preview.findViewById(R.id.preview_feescale_text)).getText().toString());
        // the grade as the create screen's stage popup gives it (21 高中), the dates as it stores them (yyyyMMdd)
        assertEquals("高中", ((TextView) preview.findViewById(R.id.preview_classgrade_text)).getText().toString());
        // The stored yyyyMMdd values are shown with dashes between year, month and day.
        assertEquals("2025-03-01", ((TextView) preview.findViewById(R.id.preview_classstarttime_text)).getText().toString());
        assertEquals("2025-06-01", ((TextView) preview.findViewById(R.id.preview_classendtime_text)).getText().toString());

        preview.findViewById(R.id.preview_register_btn).performClick();
        idleUntil(() -> received("/talrorel_api/api/teacher/netCls/add"));
        // The add call is the last request made, so it is taken from the end of the list.
        StandInServer.Request add = server.requests().get(server.requests().size() - 1);
        assertEquals("POST", add.method);
        assertEquals("初二数学班", add.params.get("classNm"));
        assertEquals("21", add.params.get("grade"));
        assertEquals("50", add.params.get("netClassAmt"));
        assertEquals("20250301", add.params.get("startDt"));
        // tchrUuid is the "u1" given to TestBackend.logIn.
        assertEquals("u1", add.params.get("tchrUuid"));
        idleUntil(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // On a successful add the preview finishes with RESULT_OK and a createFinish extra of 0.
        assertEquals(0, shadowOf(preview).getResultIntent().getIntExtra("createFinish", -1));
    }

    @Test
    public void certifiedTeacherSetsAPriceOfAtLeastFive() {
        login(1, "北京");
        ChooseChargeActivity charge = start(ChooseChargeActivity.class, new Intent());
        // Choosing the paid option enables the price field for a certified teacher.
        charge.findViewById(R.id.rbtn_charge).performClick();
        EditText price = (EditText) charge.findViewById(R.id.et_charge);
        assertTrue(price.isEnabled());

        charge.findViewById(R.id.btn_confirm).performClick();
        // An empty price is rejected with please_input_price, and 3 with
        // please_input_greater_than_5; either way the screen stays open. 50 passes and finishes
        // with type 1 and price 50.
        assertEquals(charge.getString(R.string.please_input_price), ShadowToast.getTextOfLatestToast());
        price.setText("3");
        charge.findViewById(R.id.btn_confirm).performClick();
        assertEquals(charge.getString(R.string.please_input_greater_than_5), ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());

        price.setText("50");
        charge.findViewById(R.id.btn_confirm).performClick();
        assertTrue(charge.isFinishing());
        assertEquals(1, shadowOf(charge).getResultIntent().getIntExtra("type", -1));
        assertEquals(50, shadowOf(charge).getResultIntent().getIntExtra("price", -1));
    }

    @Test
    public void uncertifiedTeacherStaysFreeAndIsOfferedCertification() {
        login(0, "北京");
        ChooseChargeActivity charge = start(ChooseChargeActivity.class, new Intent());
        charge.findViewById(R.id.rbtn_charge).performClick();
        // For an uncertified teacher the paid option brings up the certification dialog and leaves
        // the free option checked.
        assertNotNull(charge.getFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
        assertTrue(((android.widget.RadioButton) charge.findViewById(R.id.rbrn_free)).isChecked());
        charge.findViewById(R.id.btn_confirm).performClick();
        // Confirming while still on free returns type 0 with price 0.
        assertEquals(0, shadowOf(charge).getResultIntent().getIntExtra("type", -1));
        assertEquals(0, shadowOf(charge).getResultIntent().getIntExtra("price", -1));
    }

    @Test
    public void textValueNeedsItsMinimumLength() {
        login(1, "北京");
        // min 2 and max 10 bound the accepted length and also make up the error toast text.
        InputStringActivity input = start(InputStringActivity.class,
                new Intent().putExtra("title", "班级名称").putExtra("min", 2).putExtra("max", 10));
        EditText edit = (EditText) input.findViewById(R.id.et_single);
        // " a " is three characters untrimmed but one once trimmed. The rejection shows that the
        // length is checked after trimming.
        edit.setText(" a ");
        input.findViewById(R.id.rl_right).performClick();
        assertEquals("请输入2-10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        // Three characters lie within 2 to 10, so the value is returned as "result" and the screen
        // finishes.
        edit.setText("数学班");
        input.findViewById(R.id.rl_right).performClick();
        assertTrue(input.isFinishing());
        assertEquals("数学班", shadowOf(input).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void gradeButtonAndSubjectRowReturnTheirValue() {
        login(1, "北京");
        ChooseGradeActivity grade = start(ChooseGradeActivity.class, new Intent());
        grade.findViewById(R.id.btn_junior_2).performClick();
        // The junior-2 button returns grade 12 at once and closes the screen, with no separate
        // confirm step.
        assertEquals(12, shadowOf(grade).getResultIntent().getIntExtra("grade", 0));
        assertTrue(grade.isFinishing());

        ChooseSubjectActivity subject = start(ChooseSubjectActivity.class, new Intent());
        ListView list = (ListView) subject.findViewById(R.id.lv_subject);
        // The expected subject is read from the adapter itself, so the check does not depend on
        // the list's contents.
        String second = (String) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertEquals(second, shadowOf(subject).getResultIntent().getStringExtra("subject"));
        assertTrue(subject.isFinishing());
    }
}

/*
 * Covers the legacy class grid, with HomeFragment hosted in a plain FragmentActivity. It lists the
 * user's classes, opens a group chat on tap, leaves a class on long press and opens class creation
 * for the profile's city. The third test walks ClassCreateActivity's checks, the grade choice
 * through ChooseClassActivity, the fee through PayRateActivity and the submission from
 * PreviewClassActivity. logIn stores user 42 in both the login and profile preferences and in the
 * application before each test, which is where the "42" parameters checked later come from.
 */
package com.talrorel.teacher.vender.index;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.index.ChooseClassActivity;
import com.talrorel.teacher.vender.common.IoUtil;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.entity.ParameterEntity;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;
import com.talrorel.teacher.vender.model.UserInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Step 10 legacy class grid: H1 grid and group chat, H2 leave a class, H3 create a class. */
@RunWith(RobolectricTestRunner.class)
public class ClassGridJobsTest {

    private static final String OK = "{\"errorCode\":0,\"results\":{}}";
    /**
     * A single class with id 31, the value later expected as the chat targetId and as
     * internetclassid.
     */
    private static final String CLASSES = "{\"errorCode\":0,\"results\":[{\"id\":31,\"title\":\"三年级一班\","
            + "\"teacherSubject\":\"数学\",\"studentClass\":\"13\",\"endTime\":\"2030-01-01\",\"logoPhoto\":\"\","
            + "\"endTimeIsEndLocal\":\"true\"}]}";
    /**
     * The profile carries city id "110" and authStatus 1. The add button forwards that id to the
     * create form as currentid.
     */
    private static final String MY_DETAIL = "{\"errorCode\":0,\"results\":{\"genreLocalModel\":{\"currentAreaID\":\"110\","
            + "\"currentAreaIDLocalName\":\"北京\",\"authStatus\":1}}}";

    private StandInServer server;

    @Before
    public void logIn() {
        UserHeaderInfoResult header = new UserHeaderInfoResult();
        header.setUserid("42");
        header.setCheckcode("check-42");
        // Saving both the login and the profile, plus setting the application's user id, covers
        // each place the screens may read the user from.
        UserInfoUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), header);
        UserInfoResult info = new UserInfoResult();
        info.setId(42);
        UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), info);
        TeacherApplication.getInstance().setUserId("42");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void gridShowsMyClassesOpensGroupChatAndLeavesOnLongPress() throws Exception {
        server = TestBackend.start("teacher_api/internetclass/list", CLASSES,
                "teacher_api/user/GetMyDetail", MY_DETAIL, "teacher_api/userClass/UpdateStatus", OK);
        // Nothing in the program hosts the vender HomeFragment (its V1 host index/HomeActivity stays out of
        // the build), so a plain FragmentActivity hosts it here.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.getInstance())
                .commit();
        // commit() only queues the transaction; running it now attaches the fragment's views so
        // findViewById can find the grid.
        host.getSupportFragmentManager().executePendingTransactions();
        GridView grid = ((PullToRefreshGridView) host.findViewById(R.id.gridView)).getRefreshableView();
        // The adapter is null until the fragment installs it after the class list returns.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("42", requests(server, "/teacher_api/internetclass/list").get(0).params.get("memberuserid"));
        // A GridView creates its cell views during layout, so it is measured and laid out at a
        // fixed 720 by 1200 before getChildAt(0).
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        View cell = grid.getChildAt(0);
        assertEquals("三年级一班", ((TextView) cell.findViewById(R.id.grid_class_text)).getText().toString());

        // H1: a tap opens the class's group conversation
        cell.findViewById(R.id.grid_layout).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        // The chat is a "rong" URI with path /conversation/group and targetId set to class id 31,
        // plus the boolean extra "pass".
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("31", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getBooleanExtra("pass", false));

        // H2: a long press asks, 确定 sends status 0 for this class and reloads the grid
        cell.findViewById(R.id.grid_layout).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The grid reloading, seen as a second list request, marks the leave as done before its
        // request is read.
        idleUntil(() -> requests(server, "/teacher_api/internetclass/list").size() >= 2);
        StandInServer.Request leave = requests(server, "/teacher_api/userClass/UpdateStatus").get(0);
        assertEquals("31", leave.params.get("internetclassid"));
        // Leaving sends status "0" with the class id and user 42.
        assertEquals("0", leave.params.get("status"));
        assertEquals("42", leave.params.get("userid"));

        // H3 starts here: with the city known, the add button opens the class form for that city
        idleUntil(() -> !requests(server, "/teacher_api/user/GetMyDetail").isEmpty());
        // Idling after the detail request lets its result reach the fragment before the add button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.activity_right_btn).performClick();
        Intent create = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassCreateActivity.class.getName(), create.getComponent().getClassName());
        // The create form receives the profile's city id "110".
        assertEquals("110", create.getStringExtra("currentid"));
    }

    @Test
    public void addButtonAsksForTheCityWhileTheProfileHasNone() throws Exception {
        server = TestBackend.start("teacher_api/internetclass/list", CLASSES,
                "teacher_api/user/GetMyDetail", "{\"errorCode\":0,\"results\":{\"genreLocalModel\":{\"authStatus\":1}}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // the profile's answer is in once a task queued after its request has finished
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // execute() runs tasks one at a time in submission order, so this empty task finishing
        // means the earlier profile task's background work is done.
        idleUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        host.findViewById(R.id.activity_right_btn).performClick();
        // No activity is started; an alert asks for the city instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("您的城市信息尚未填写，请您先到资料详情填写相关信息",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void createClassChecksItsFieldsTakesGradeAndFeeAndPreviewSubmits() throws Exception {
        server = TestBackend.start("teacher_api/user/GetMyDetail", MY_DETAIL,
                "teacher_api/internetclass/add", OK);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The databases directory is created first because the copy writes the asset database into
        // it.
        app.getDatabasePath("zipArea.db").getParentFile().mkdirs();
        IoUtil.copyAssetDatabase(app, app.getDatabasePath("zipArea.db").getParent()); // as HomeActivity does
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassCreateActivity.class)
                .putExtra("currentid", "110").putExtra("currentname", "北京");
        ClassCreateActivity create = Robolectric.buildActivity(ClassCreateActivity.class, open).setup().get();
        // The currentname extra is shown in the address field.
        assertEquals("北京", ((TextView) create.findViewById(R.id.class_address_text)).getText().toString());
        create.findViewById(R.id.class_address_text).performClick();
        // Tapping the address field shows the screen's popupWindow. It is dismissed so it does not
        // sit over the next step.
        assertTrue(create.popupWindow.isShowing());
        create.popupWindow.dismiss();
        create.findViewById(R.id.class_register_btn).performClick();
        // Submitting without a photo is refused with a toast asking for one.
        assertEquals("请拍摄头像", ShadowToast.getTextOfLatestToast());

        // grade: index/ChooseClassActivity returns the chosen grade's id
        create.findViewById(R.id.class_grade_text).performClick();
        Intent gradeIntent = shadowOf(create).getNextStartedActivity();
        // The intent the create screen started is fed to ChooseClassActivity, so it gets whatever
        // extras that screen sent.
        Activity grade = Robolectric.buildActivity(ChooseClassActivity.class, gradeIntent).setup().get();
        grade.findViewById(R.id.radio_junior_one).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grade).getResultCode());
        // radio_junior_one returns grade id "21", the same value used for studentclass in the
        // preview entity below.
        assertEquals("21", shadowOf(grade).getResultIntent().getStringExtra("resultsID"));

        // fee: PayRateActivity allows a priced class once certified, but not below 5 yuan
        create.findViewById(R.id.class_feescale_text).performClick();
        Intent feeIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(PayRateActivity.class.getName(), feeIntent.getComponent().getClassName());
        PayRateActivity pay = Robolectric.buildActivity(PayRateActivity.class, feeIntent).setup().get();
        // the detail's answer (the teacher's authStatus) is in once its loading dialog is gone
        idleUntil(() -> !requests(server, "/teacher_api/user/GetMyDetail").isEmpty() && !pay.dg.isShowing());
        pay.findViewById(R.id.normol_layout).performClick();
        EditText fee = (EditText) pay.findViewById(R.id.info_fee_edit);
        // An 11-digit amount, beyond the int maximum of 2147483647, is refused as not a valid
        // integer amount.
        fee.setText("10000000000");
        pay.findViewById(R.id.info_confirm_btn).performClick();
        assertEquals("请输入有效的整数金额", ShadowToast.getTextOfLatestToast());
        // 3 is below the floor of 5 and is refused with the minimum-fee toast.
        fee.setText("3");
        pay.findViewById(R.id.info_confirm_btn).performClick();
        assertEquals("收费班级最低不能少于5元", ShadowToast.getTextOfLatestToast());
        fee.setText("");
        pay.findViewById(R.id.info_confirm_btn).performClick();
        // An empty amount leaves the screen open; this test checks no toast for it.
        assertFalse(pay.isFinishing());
        fee.setText("50");
        pay.findViewById(R.id.info_confirm_btn).performClick();
        assertTrue(pay.isFinishing());
        Intent feeResult = shadowOf(pay).getResultIntent();
        // The normol_layout choice comes back as type 1.
        assertEquals(1, feeResult.getIntExtra("type", 0));
        // The result is handed to the create screen by hand, since activities built separately
        // here do not pass results to each other.
        shadowOf(create).receiveResult(feeIntent, Activity.RESULT_OK, feeResult);
        assertEquals("50", ((TextView) create.findViewById(R.id.class_feescale_text)).getText().toString());
        // Once the fee is 50, the create screen also fills in 200 as the class size.
        assertEquals("200", ((TextView) create.findViewById(R.id.class_nums_text)).getText().toString());

        // preview submits the collected fields to internetclass/add
        ParameterEntity entity = new ParameterEntity();
        entity.put("title", "三年级一班");
        entity.put("studentclass", "21");
        entity.put("costgold", "50");
        entity.put("studentsmax", "200");
        Activity preview = Robolectric.buildActivity(PreviewClassActivity.class,
                new Intent(create, PreviewClassActivity.class).putExtra("entity", entity)).setup().get();
        preview.findViewById(R.id.preview_register_btn).performClick();
        idleUntil(preview::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Request add = requests(server, "/teacher_api/internetclass/add").get(0);
        assertEquals("三年级一班", add.params.get("title"));
        assertEquals("50", add.params.get("costgold"));
        // Only the presence of studentclass is checked, not its value.
        assertNotNull(add.params.get("studentclass"));
    }
}

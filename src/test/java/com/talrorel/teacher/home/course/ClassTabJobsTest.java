/*
 * Exercises the Classes tab of HomeActivity, the pocket-class creation screen and the
 * grade-and-subject picker under Robolectric, with a StandInServer that answers each request path
 * with a canned body. Each test starts the server with path and response pairs, builds an
 * activity, taps its views, and then waits for requests with awaitRequest or for screen state with
 * idleUntil before asserting. Before every test, logIn puts a token and a Teacher with an empty
 * UserBasic into the session, and stop shuts the server after each test. The create tests rely on
 * the order token fetch, name, subject, cover, upload and add, checking what each missing step
 * blocks.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.common.enums.ClassType;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.pickimage.SelectPictureActivity;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.InstClass.InstClassesFragment;
import com.talrorel.teacher.home.NetworkClass.NetworkClassesFragment;
import com.talrorel.teacher.home.course.courseMap.ScheduleActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Classes tab (home/course/ClassFragment), E1 create a pocket class, E8 change grade and subject. */
@RunWith(RobolectricTestRunner.class)
public class ClassTabJobsTest {

    /**
     * Response prefix with no closing brace: callers append the result value and the final brace,
     * so OK + "101}" gives resultCode "0" with result 101.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":";
    /**
     * Assigned by each test; it stays null if a test fails before starting it, which is why stop
     * checks for null.
     */
    private StandInServer server;

    @Before
    public void logIn() {
        // Runs before every test, so each screen finds a logged-in session and a Teacher whose
        // UserBasic is non-null even though all its fields are empty.
        TestBackend.logIn("t0k3n", "tchr-uuid-1", 0);
        Teacher teacher = new Teacher();
        teacher.setUserBasic(new Teacher.UserBasic());
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
    }

    @After
    public void stop() {
        // Tests that throw before TestBackend.start leave server null, so the guard keeps @After
        // from hiding the real failure behind a NullPointerException.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Scans every fragment of the support manager and returns the first ClassFragment; throwing
     * AssertionError makes a missing tab fail with a clear message instead of a later
     * NullPointerException.
     */
    private static ClassFragment classTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassFragment) {
                return (ClassFragment) f;
            }
        }
        throw new AssertionError("no ClassFragment");
    }

    @Test
    public void classesTabSwitchesClassListsAndOpensTimetableAndCreate() throws Exception {
        // No routes are given, because this test only checks tab switching and the intents it
        // starts.
        server = TestBackend.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbtn_lessons).performClick();
        // Idling the main looper lets the fragment transaction from the radio click commit, so
        // classTab can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ClassFragment tab = classTab(home);
        assertTrue(tab.isVisible());
        View root = tab.getView();
        // Network classes are the default sub-tab: the label is selected and the content frame
        // holds NetworkClassesFragment.
        assertTrue(root.findViewById(R.id.tv_network_class).isSelected());
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.fl_class_content) instanceof NetworkClassesFragment);

        // Switching to institution classes must move the selection and swap the child fragment in
        // the same content frame.
        root.findViewById(R.id.tv_inst_class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewById(R.id.tv_inst_class).isSelected());
        assertFalse(root.findViewById(R.id.tv_network_class).isSelected());
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.fl_class_content) instanceof InstClassesFragment);

        root.findViewById(R.id.tv_schedule).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent started by the create-class click.
        assertEquals(ScheduleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.tv_create_class).performClick();
        assertEquals(CreatePocketClassActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createPocketClassChecksNameThenUploadsCoverAndOpensTheClass() throws Exception {
        // Two routes: the token request answers "tok", and the add request returns the new class
        // id 101.
        server = TestBackend.start(
                "talrorel_api/qiniu/getToken", "tok",
                "teacher_api/tchrPocketClass/add", OK + "101}");
        final CreatePocketClassActivity create = Robolectric.buildActivity(CreatePocketClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePocketClassActivity.class)).setup().get();
        // Creating the screen asks for an upload token right away, with the buckets parameter set
        // to "channel".
        assertEquals("channel", awaitRequest(server, "/talrorel_api/qiniu/getToken", 1).params.get("buckets"));

        EditText name = (EditText) create.findViewById(R.id.et_class_name);
        name.setText("初");
        // The counter shows typed characters out of a limit of 10, so one character reads "1/10".
        assertEquals("1/10", ((TextView) create.findViewById(R.id.tv_name_count)).getText().toString());
        // A one-character name fails the 2 to 10 character rule, so create only shows a toast.
        assertTrue(click(create.findViewById(R.id.btn_create)));
        assertEquals("请输入2-10个字", ShadowToast.getTextOfLatestToast());
        name.setText("初二数学提高班");

        // grade and subject come back from SelectSubjectActivity
        assertTrue(click(create.findViewById(R.id.ll_class_subject)));
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectSubjectActivity.class.getName(), pick.getComponent().getClassName());
        // The simulated picker result carries grade, gradeId 11 and sbjct; gradeId is what is
        // later sent as grade.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("grade", "初中").putExtra("gradeId", 11).putExtra("sbjct", "数学"));
        // The label joins grade and subject with a hyphen.
        assertEquals("初中-数学", ((TextView) create.findViewById(R.id.tv_class_subject)).getText().toString());

        // no cover yet: the class is incomplete
        assertTrue(click(create.findViewById(R.id.btn_create)));
        assertEquals(create.getString(R.string.please_fix_class_information), ShadowToast.getTextOfLatestToast());

        // Writes three bytes to a cache file so the picture path returned below names a real file.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertTrue(click(create.findViewById(R.id.iv_avatar)));
        Intent album = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), album.getComponent().getClassName());
        // The picture screen returns its path under the intent_picture_path extra.
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("intent_picture_path", cover.getPath()));

        // the upload token of the stand-in is no real Qiniu token: Qiniu refuses it
        assertTrue(click(create.findViewById(R.id.btn_create)));
        // Waits for the upload_failed toast; the add request must not be sent, so class creation
        // depends on upload success.
        idleUntil(() -> create.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.requests().stream().filter(r -> r.path.endsWith("/tchrPocketClass/add")).count());

        // Qiniu's success callback (it has no network here) leads to the class being created
        create.new AvatarUploadHandler().complete("k", ResponseInfo.create(new JSONObject("{\"key\":\"abc\"}"), 200,
                "req", "", "", "up.example", "/", "", 80, 1, 3, null, null, 3), new JSONObject("{\"key\":\"abc\"}"));
        // The add request carries the name, gradeId 11 as "11", the subject, and a picture URL
        // built from the returned key "abc", which appears both as the path and as the attname
        // with ".jpg".
        StandInServer.Request add = awaitRequest(server, "/teacher_api/tchrPocketClass/add", 1);
        assertEquals("初二数学提高班", add.params.get("classNm"));
        assertEquals("11", add.params.get("grade"));
        assertEquals("数学", add.params.get("sbjct"));
        assertEquals("http://media.example/abc?attname=abc.jpg", add.params.get("coursePictr"));
        // After a successful add, the screen finishes and opens ClassMainActivity with id 101 from
        // the server, the pocket class type code and showtips set to true.
        idleUntil(create::isFinishing);
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(ClassMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("id", -1));
        assertEquals(ClassType.POCKET_CLASS.getCode(), opened.getIntExtra("type", -1));
        assertTrue(opened.getBooleanExtra("showtips", false));
    }

    @Test
    public void createWithoutUploadTokenOffersToFetchItAgain() throws Exception {
        server = TestBackend.start(); // no token: 404
        final CreatePocketClassActivity create = Robolectric.buildActivity(CreatePocketClassActivity.class).setup().get();
        // Waits for the first token request so that a count of two later can only mean a second
        // fetch.
        awaitRequest(server, "/talrorel_api/qiniu/getToken", 1);
        ((EditText) create.findViewById(R.id.et_class_name)).setText("初二数学");
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover2.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[] {1});
        }
        assertTrue(click(create.findViewById(R.id.iv_avatar)));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("intent_picture_path", cover.getPath()));
        // With a cover but no token, create shows ConfirmDialogFragment, even though no subject
        // was chosen.
        assertTrue(click(create.findViewById(R.id.btn_create)));
        android.app.Fragment confirm = create.getFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        assertNotNull(confirm);
        // The dialog's right button triggers a new token request; the wait ends only when there
        // are exactly two.
        confirm.getView().findViewById(R.id.right_button).performClick();
        idleUntil(() -> server.requests().stream().filter(r -> r.path.equals("/talrorel_api/qiniu/getToken")).count() == 2);
    }

    @Test
    public void selectSubjectLoadsGradeSubjectsAndSavesTheClass() throws Exception {
        // The subject list returns three subjects, and the update route answers with id 7.
        server = TestBackend.start(
                "learn_api_common/conditionsbjct/list", "{\"resultCode\":0,\"result\":{\"sbjcts\":[\"数学\",\"物理\",\"化学\"]}}",
                "api_tchr/tchrPocketClass/update", OK + "7}");
        // The id extra 7 is what the update request later sends as cid.
        final SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class,
                new Intent().putExtra("id", 7).putExtra("title", "选择科目")).setup().get();
        ListView grades = (ListView) select.findViewById(R.id.lv_subject);
        final GridView subjects = (GridView) select.findViewById(R.id.gv_subject_sub);
        // Six grades are listed, and the subject grid stays empty until a grade is chosen.
        assertEquals(6, grades.getAdapter().getCount());
        assertEquals(0, subjects.getAdapter().getCount());

        // "adult" takes a free-text subject, which must not be empty
        grades.getAdapter().getView(4, null, grades).findViewById(R.id.tv_grade).performClick();
        // Row 4 shows the free-text subject row; adding with an empty field only shows the
        // please_input_subject toast.
        assertEquals(View.VISIBLE, select.findViewById(R.id.rl_add_sub).getVisibility());
        select.findViewById(R.id.iv_add_sub).performClick();
        assertEquals(select.getString(R.string.please_input_subject), ShadowToast.getTextOfLatestToast());

        // Choosing row 1 hides the free-text row again and loads the subjects for gradeId 11.
        grades.getAdapter().getView(1, null, grades).findViewById(R.id.tv_grade).performClick();
        assertEquals(View.GONE, select.findViewById(R.id.rl_add_sub).getVisibility());
        // each grade tapped asks for its subjects; wait for the junior one, not the adult one before it
        idleUntil(() -> server.requests().stream().anyMatch(r -> r.path.equals("/learn_api_common/conditionsbjct/list")
                && "11".equals(r.params.get("grade"))));
        idleUntil(() -> subjects.getAdapter().getCount() == 4); // 3 subjects padded to an even count

        Thread.sleep(510);
        View physics = subjects.getAdapter().getView(1, null, subjects).findViewById(R.id.tv_sub);
        assertEquals("物理", ((TextView) physics).getText().toString());
        // Cell 3 is the padding cell that makes three subjects an even four, so it has no click
        // listener.
        assertFalse(subjects.getAdapter().getView(3, null, subjects).findViewById(R.id.tv_sub).hasOnClickListeners());
        // A single tap on a subject saves at once: the update sends cid 7, grade "11" and the
        // subject.
        physics.performClick();
        StandInServer.Request update = awaitRequest(server, "/api_tchr/tchrPocketClass/update", 1);
        assertEquals("7", update.params.get("cid"));
        assertEquals("11", update.params.get("grade"));
        assertEquals("物理", update.params.get("sbjct"));
        idleUntil(select::isFinishing);
        // The result returns the grade name and subject to the caller, the same extras
        // CreatePocketClassActivity reads.
        Intent result = shadowOf(select).getResultIntent();
        assertNotNull(result);
        assertEquals("初中", result.getStringExtra("grade"));
        assertEquals("物理", result.getStringExtra("sbjct"));
    }
}

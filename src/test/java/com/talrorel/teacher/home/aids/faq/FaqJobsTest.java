/*
 * Robolectric tests drive the FAQ list and FAQ detail screens against a local server that
 * TestBackend starts with fixed JSON for each path. Each test logs in first, starts its own
 * server, and has it stopped in tearDown. The list tests share startFaqList, which waits for the
 * first list request and for both rows to appear. They then use rows and clickRow to count and tap
 * data items past any header views. Requests the screens send are read back from the server so
 * their parameters can be checked.
 */
package com.talrorel.teacher.home.aids.faq;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requestsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaqJobsTest {

    /**
     * Two items in list order, faqId 13 then 14. The tests rely on row 0 being 13 and row 1 being
     * 14, and on these two question texts being joined for the share extras.
     */
    private static final String FAQ_LIST = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"items\":["
            + "{\"faqId\":13,\"qstnCmmnt\":\"位移怎么算\",\"qstnPctr\":\"http://images.example/13.jpg\",\"createTm\":1458051741000},"
            + "{\"faqId\":14,\"qstnCmmnt\":\"浮力和什么有关\",\"qstnPctr\":\"http://images.example/14.jpg\",\"createTm\":1458138141000}]}}";

    /**
     * Set by each test and left null if a test fails before starting one, which is why tearDown
     * checks for null.
     */
    private StandInServer server;

    @Before
    public void logIn() {
        // The second argument is the teacher id that the delete request later carries as tchrUuid.
        TestBackend.logIn("tok", "tchr-7", 0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Counts data rows only, leaving out header and footer views. For example, an adapter count of
     * 3 with one header and no footer gives 2.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void clickRow(ListView list, int row) {
        // Adapter positions include header views, so a data row index is shifted by the header
        // count before the click.
        int pos = list.getHeaderViewsCount() + row;
        // getView builds a fresh row view to pass with the click, and the same position serves as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Clicks the right title button first, because the menu view is only read afterwards. It is
     * read from the activity's private menuView field, and callers find the delete and share
     * entries inside it; renaming that field breaks these tests.
     */
    private static View menu(FAQActivity activity) throws Exception {
        activity.findViewById(R.id.rl_right).performClick();
        java.lang.reflect.Field f = FAQActivity.class.getDeclaredField("menuView");
        f.setAccessible(true);
        return (View) f.get(activity);
    }

    /**
     * Type 0 is the extra every list test here opens the screen with. setup runs the activity
     * through its start-up callbacks, which send the first list request.
     */
    private FAQActivity startFaqList() throws Exception {
        final FAQActivity activity = Robolectric.buildActivity(FAQActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        // Count 1 is the initial list load; later calls to the same path raise the count by one
        // each.
        awaitRequest(server, "/api_tchr/typicalFaqOwnList/run", 1);
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_faq_items)).getRefreshableView();
        // Returns only once both FAQ_LIST items are shown, so callers can tap either row at once.
        idleUntil(() -> rows(list) == 2);
        return activity;
    }

    /** D1: my FAQs are listed; a search sends the keyword once; a tap opens the detail with its id. */
    @Test
    public void listSearchAndOpenMyFaqs() throws Exception {
        server = TestBackend.start("api_tchr/typicalFaqOwnList/run", FAQ_LIST);
        FAQActivity activity = startFaqList();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_faq_items)).getRefreshableView();
        // With items present, the empty-state image stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_no_content).getVisibility());

        ((EditText) activity.findViewById(R.id.et_keyword)).setText(" 浮力 ");
        activity.findViewById(R.id.btn_search).performClick();
        StandInServer.Request search = awaitRequest(server, "/api_tchr/typicalFaqOwnList/run", 2);
        assertEquals("浮力", search.params.get("keyword"));
        // the keyword counts as searched once its answer is in
        java.lang.reflect.Field last = FAQActivity.class.getDeclaredField("lastKeyword");
        // lastKeyword is private, so it is read through reflection.
        last.setAccessible(true);
        idleUntil(() -> "浮力".equals(last.get(activity)));
        // the same keyword again is not searched twice
        activity.findViewById(R.id.btn_search).performClick();
        // The pause and looper idle give a repeated request time to show up before counting; the
        // count must stay at 2.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requestsTo(server, "/api_tchr/typicalFaqOwnList/run"));

        // first plus 1 is the second data row, faqId 14, which the detail intent must carry as its
        // int id extra.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, first + 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FAQDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(14, detail.getIntExtra("id", 0));
    }

    /** D2: delete mode; deleting with nothing picked is refused; the picked FAQ is deleted on the server and leaves the list. */
    @Test
    public void deleteSelectedFaqs() throws Exception {
        // The delete path has a different prefix from the list path, and its resultCode is a
        // number where the list's is a string.
        server = TestBackend.start("api_tchr/typicalFaqOwnList/run", FAQ_LIST,
                "talrorel_api/api/teacher/aidTool/faq/del", "{\"resultCode\":0,\"resultMsg\":\"ok\"}");
        FAQActivity activity = startFaqList();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_faq_items)).getRefreshableView();
        // Enters delete mode, which makes the handle button visible.
        menu(activity).findViewById(R.id.ll_delete).performClick();
        View handle = activity.findViewById(R.id.btn_handle_faq);
        assertEquals(View.VISIBLE, handle.getVisibility());

        // With nothing picked, the handle button only shows a toast and sends no delete request.
        handle.performClick();
        assertEquals(activity.getString(R.string.please_select_faq_delete), ShadowToast.getTextOfLatestToast());

        // Picks the first row, faqId 13.
        clickRow(list, 0);
        handle.performClick();
        StandInServer.Request del = awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/del", 1);
        assertEquals("POST", del.method);
        // A single picked id is sent on its own, with no comma.
        assertEquals("13", del.params.get("faqIds"));
        assertEquals("tchr-7", del.params.get("tchrUuid"));
        // After the delete succeeds, the list drops from 2 rows to 1 and delete mode ends with the
        // handle hidden.
        idleUntil(() -> rows(list) == 1);
        assertEquals(View.GONE, handle.getVisibility());
    }

    /** D3 (from the FAQ list): share mode hands the picked ids and questions, comma-joined, to the class picker. */
    @Test
    public void shareSelectedFaqsOpensClassPicker() throws Exception {
        server = TestBackend.start("api_tchr/typicalFaqOwnList/run", FAQ_LIST);
        FAQActivity activity = startFaqList();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_faq_items)).getRefreshableView();
        menu(activity).findViewById(R.id.ll_share).performClick();
        // Share mode refuses an empty selection with its own toast text.
        activity.findViewById(R.id.btn_handle_faq).performClick();
        assertEquals(activity.getString(R.string.please_select_faq_share), ShadowToast.getTextOfLatestToast());

        // Picking rows 0 then 1 gives ids joined as 13,14, with the questions joined by commas in
        // the same order.
        clickRow(list, 0);
        clickRow(list, 1);
        activity.findViewById(R.id.btn_handle_faq).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talrorel.teacher.home.aids.ChooseClassesActivity", share.getComponent().getClassName());
        assertEquals("13,14", share.getStringExtra("faqIds"));
        assertEquals("位移怎么算,浮力和什么有关", share.getStringExtra("faqCmmnts"));
    }

    /** D9: a FAQ's detail shows its question and answer pictures; share opens the class picker, hidden when opened from chat (from=1). */
    @Test
    public void faqDetailShowsQuestionAnswersAndShares() throws Exception {
        // ansJson is a JSON string inside JSON, so each inner quote is escaped twice: the Java
        // text \\\" becomes \" in the response, which decodes to a plain quote inside the answer
        // string.
        String ans = "[{\\\"picUrl\\\":\\\"http://files.example/a1.png\\\",\\\"audioList\\\":[]},"
                + "{\\\"picUrl\\\":\\\"http://files.example/a2.png\\\",\\\"audioList\\\":[]}]";
        server = TestBackend.start("common_api/typicalFaq/detail",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"id\":183,\"qstnCmmnt\":\"一元二次方程怎么求根\","
                        + "\"qstnPctr\":\"http://files.example/183.png\",\"quizJson\":\"[]\",\"ansCmmnt\":\"\",\"ansJson\":\"" + ans + "\",\"createTm\":1458043200000}}");
        final FAQDetailActivity activity = Robolectric.buildActivity(FAQDetailActivity.class,
                new Intent().putExtra("id", 183)).setup().get();
        // The int id extra 183 goes out as the string parameter faqId.
        StandInServer.Request req = awaitRequest(server, "/common_api/typicalFaq/detail", 1);
        assertEquals("183", req.params.get("faqId"));
        final android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.gv_answers);
        // Two answer entries give two grid cells; the wait also covers the response arriving.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("一元二次方程怎么求根", ((android.widget.TextView) activity.findViewById(R.id.tv_question_cmmnt)).getText().toString());
        // An empty ansCmmnt hides the answer text view.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_answer_cmmnt).getVisibility());
        assertEquals("2016-03-15", ((android.widget.TextView) activity.findViewById(R.id.tv_question_data)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("183", share.getStringExtra("faqIds"));
        assertEquals("一元二次方程怎么求根", share.getStringExtra("faqCmmnts"));

        // Opened with from 1; only the share button's visibility is checked, so no request is
        // awaited.
        FAQDetailActivity fromChat = Robolectric.buildActivity(FAQDetailActivity.class,
                new Intent().putExtra("id", 183).putExtra("from", 1)).setup().get();
        assertEquals(View.GONE, fromChat.findViewById(R.id.btn_share).getVisibility());
    }

    /** D9: a FAQ whose detail has no answer JSON opens with an empty answer grid instead of crashing. */
    @Test
    public void faqDetailWithoutAnswersShowsEmptyGrid() throws Exception {
        // This response has no ansJson field at all.
        server = TestBackend.start("common_api/typicalFaq/detail",
                "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"id\":184,\"qstnCmmnt\":\"光的折射\","
                        + "\"qstnPctr\":\"http://files.example/184.png\",\"quizJson\":\"[]\",\"ansCmmnt\":\"\"}}");
        final FAQDetailActivity activity = Robolectric.buildActivity(FAQDetailActivity.class,
                new Intent().putExtra("id", 184)).setup().get();
        awaitRequest(server, "/common_api/typicalFaq/detail", 1);
        final android.widget.TextView question = (android.widget.TextView) activity.findViewById(R.id.tv_question_cmmnt);
        // The question text showing up marks the response as applied before the grid is checked.
        idleUntil(() -> "光的折射".equals(question.getText().toString()));
        assertEquals(0, ((android.widget.GridView) activity.findViewById(R.id.gv_answers)).getAdapter().getCount());
    }
}

/*
 * Exercises the class materials, shared FAQs and student questions screens against a
 * StandInServer, checking request parameters, toasts, started intents and the chat cards sent
 * through the Rong client. Each test logs in through logIn, starts its own server from path and
 * body pairs, and builds the activity under test with Robolectric. It then waits for background
 * calls with awaitRequest and idleUntil, and stop shuts the server afterwards. The chat-plugin
 * tests enter through pluginOf, which opens class 42's group chat and clicks one registered
 * plugin. They read the resulting cards with awaitSent, indexing from the sent-list size taken
 * just before sharing.
 */
package com.talrorel.teacher.home.course;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.QuestionDetailResponse;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.rongmessage.ChooseMaterialActivity;
import com.talrorel.teacher.home.course.rongmessage.ChooseSimpleActivity;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.home.course.rongmessage.MaterialPluginProvider;
import com.talrorel.teacher.home.course.rongmessage.SimplePluginProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** E12 class materials, E13 share materials, E14 shared FAQs, E15 share FAQs, E16 questions, E17 handle one, E18 reply. */
@RunWith(RobolectricTestRunner.class)
public class ClassContentJobsTest {

    /**
     * Reply prefix left open after result: each use appends the result value and one closing
     * brace. For example, OK + "1}" becomes {"resultCode":"0","resultMsg":"ok","result":1}.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":";
    private StandInServer server;

    @Before
    public void logIn() {
        // Runs before every test, so each activity finds a logged-in session with token t0k3n and
        // id 0.
        TestBackend.logIn("t0k3n", "tchr-uuid-1", 0);
    }

    @After
    public void stop() {
        // Null when a test failed before starting its server.
        if (server != null) {
            server.stop();
        }
    }

    private static void clickRow(ListView rows, int item) {
        // Adapter positions include the list's header views, which the pull-to-refresh list adds,
        // so item 0 is at position getHeaderViewsCount(). The row is built fresh from the adapter,
        // and its position doubles as the id.
        int pos = rows.getHeaderViewsCount() + item;
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
    }

    /** Opens class 42's group chat (canChat) and clicks the chat plugin of the given type. */
    private Intent pluginOf(Class<?> type) throws Exception {
        // The rong view URI selects group conversation 42; the plugin tests serve CLASS_DETAIL,
        // with canChat true, for the class detail call.
        final ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.talrorel.teacher/conversation/group?targetId=42&title=x"))).setup().get();
        // The plugins act on the conversation view, so clicking waits until the fragment is
        // attached there.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_conversation) != null);
        // Scans the extend providers registered for group chats. The first one of the requested
        // type gets a drawable check and a click on the conversation container, and the activity
        // it starts is returned.
        for (InputProvider.ExtendProvider plugin : RongContext.getInstance().getExtendProviders(Conversation.ConversationType.GROUP)) {
            if (type.isInstance(plugin)) {
                assertNotNull(plugin.obtainPluginDrawable(main));
                plugin.onPluginClick(main.findViewById(R.id.fl_conversation));
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no registered group plugin is of the requested type.
        throw new AssertionError("no plugin " + type);
    }

    /**
     * Class 42's detail with canChat true, closed by the final extra brace after OK.
     */
    private static final String CLASS_DETAIL = OK + "{\"classNm\":\"初二数学\",\"hasPeriods\":false,\"canChat\":true,\"unCiCoCnt\":0}}";

    private static List<Message> awaitSent(final int count) throws Exception {
        // The loop below rereads the size of this same list, so it relies on messages being added
        // to it as they go out.
        final List<Message> sent = RongIMClientWrapper.getSentMessages();
        // Runs at most 100 rounds, each 50 ms of real sleep plus 50 ms on the looper clock, which
        // is about five seconds of each before the assertion fails.
        for (int i = 0; i < 100 && sent.size() < count; i++) {
            Thread.sleep(50);
            // the cards after the first are sent 250 ms later (on the test clock)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Returns the whole list, so callers index from the size they recorded before sharing.
        assertTrue("sent " + sent.size(), sent.size() >= count);
        return sent;
    }

    @Test
    public void classMaterialsListRemoveAndRefuseBadUrl() throws Exception {
        // Item 3 has a usable http URL and item 4 the text not a url; delete answers with result
        // 1.
        server = TestBackend.start("api_common/aidToolShare/list", OK + "{\"items\":["
                        + "{\"id\":3,\"toolNm\":\"浮力讲义\",\"fileNm\":\"fuli\",\"url\":\"http://files.example/fuli.pdf\",\"mimeType\":\"application/pdf\",\"size\":2048,\"favNum\":2},"
                        + "{\"id\":4,\"toolNm\":\"坏链接\",\"fileNm\":\"bad\",\"url\":\"not a url\",\"mimeType\":\"application/pdf\",\"size\":10,\"favNum\":0}]}}",
                "api_common/aidToolShare/delete", OK + "1}");
        final ClassMaterialActivity materials = Robolectric.buildActivity(ClassMaterialActivity.class,
                new Intent().putExtra("id", 42)).setup().get();
        // The extra id 42 becomes the classId of the list call.
        assertEquals("42", awaitRequest(server, "/api_common/aidToolShare/list", 1).params.get("classId"));
        final android.view.ViewGroup list = (android.view.ViewGroup) materials.findViewById(R.id.llv_material);
        // The material container holds one child per item, so two children means both items were
        // shown.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("浮力讲义", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, materials.findViewById(R.id.btn_handle_material).getVisibility());

        // a material whose address is no URL can't be downloaded
        assertTrue(click(list.getChildAt(1)));
        assertEquals(materials.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());

        // remove the first share from the class
        assertTrue(click(list.getChildAt(0).findViewById(R.id.iv_share_cancel_check)));
        // The delete call names the share by its item id, 3.
        assertEquals("3", awaitRequest(server, "/api_common/aidToolShare/delete", 1).params.get("id"));

        // The right title button opens the picker for the same class, 42.
        assertTrue(click(materials.findViewById(R.id.rl_right)));
        Intent add = shadowOf(materials).getNextStartedActivity();
        assertEquals(ChooseMaterialActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(42, add.getIntExtra("id", -1));
    }

    @Test
    public void materialPluginSharesPickedMaterialsAsChatCards() throws Exception {
        StringBuilder items = new StringBuilder();
        // Five materials with ids 1 to 5 and titles 资料1 to 资料5, one more than can be picked.
        for (int i = 1; i <= 5; i++) {
            items.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"toolNm\":\"资料").append(i)
                    .append("\",\"url\":\"http://files.example/").append(i).append(".pdf\",\"mimeType\":\"application/pdf\",\"size\":100,\"favNum\":1}");
        }
        server = TestBackend.start("api_tchr/tchrClass/detail", CLASS_DETAIL,
                "edubridge_api_common/aidTool/list", OK + "{\"items\":[" + items + "]}}",
                "edubridge_api_common/aidToolShare/insert", OK + "2}");
        Intent start = pluginOf(MaterialPluginProvider.class);
        assertEquals(ChooseMaterialActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(42, start.getIntExtra("id", -1));

        final ChooseMaterialActivity choose = Robolectric.buildActivity(ChooseMaterialActivity.class, start).setup().get();
        final ListView rows = ((PullToRefreshListView) choose.findViewById(R.id.ptrlv_material)).getRefreshableView();
        // A listener on the share button means the screen finished setting up; sharing with
        // nothing picked then only toasts.
        idleUntil(() -> choose.findViewById(R.id.fl_share).hasOnClickListeners());
        assertTrue(click(choose.findViewById(R.id.fl_share)));
        assertEquals(choose.getString(R.string.please_select_one_material), ShadowToast.getTextOfLatestToast());

        // four at most: the fifth pick only shows a prompt
        for (int i = 0; i < 5; i++) {
            // Rows 0 to 4 hold ids 1 to 5; ids 1 to 4 get picked and the fifth pick is refused.
            clickRow(rows, i);
        }
        assertNotNull(choose.getFragmentManager().findFragmentByTag("PromptDialogFragment"));
        for (int i = 1; i < 4; i++) {
            clickRow(rows, i); // unpick 2..4
        }
        // Picking row 2 again leaves ids 1 and 3 picked, which gives toolIds 1,3.
        clickRow(rows, 2);

        // Size taken before sharing, so only the cards from this share are indexed.
        int before = RongIMClientWrapper.getSentMessages().size();
        assertTrue(click(choose.findViewById(R.id.fl_share)));
        StandInServer.Request insert = awaitRequest(server, "/edubridge_api_common/aidToolShare/insert", 1);
        assertEquals("1,3", insert.params.get("toolIds"));
        assertEquals("42", insert.params.get("classIds"));
        idleUntil(choose::isFinishing);
        assertEquals(choose.getString(R.string.share_to_class_success), ShadowToast.getTextOfLatestToast());
        // Two picks give two cards; the first is for id 1 and goes to group 42.
        List<Message> sent = awaitSent(before + 2);
        CustomerMessage card = (CustomerMessage) sent.get(before).getContent();
        assertEquals("42", sent.get(before).getTargetId());
        assertEquals("MATERIAL", card.getMsgType());
        assertEquals("1", card.getMsgId());
        assertEquals("资料1", card.getMsgTitle());
    }

    @Test
    public void sharedFaqsListOpenDeleteAndAdd() throws Exception {
        // One shared FAQ whose share id, 8, differs from its FAQ id, 21, so the test can tell
        // which id each action uses.
        server = TestBackend.start("platform_api_common/typicalFaq/listShared", OK + "{\"items\":[{\"faqShareId\":8,\"faqId\":21,"
                        + "\"qstnCmmnt\":\"浮力和什么有关\",\"shareTm\":1469088000000,\"favNum\":3}]}}",
                "platform_api_tchr/cancelTypicalFaqShared/run", OK + "{}}");
        ClassSimpleActivity faqs = Robolectric.buildActivity(ClassSimpleActivity.class, new Intent().putExtra("id", 42)).setup().get();
        assertEquals("42", awaitRequest(server, "/platform_api_common/typicalFaq/listShared", 1).params.get("classId"));
        final ListView rows = ((PullToRefreshListView) faqs.findViewById(R.id.ptrlv_simple)).getRefreshableView();
        // Ready once the adapter holds more than its header and footer views, meaning at least one
        // FAQ row.
        idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("浮力和什么有关", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        clickRow(rows, 0);
        Intent detail = shadowOf(faqs).getNextStartedActivity();
        assertEquals("com.talrorel.teacher.home.aids.faq.FAQDetailActivity", detail.getComponent().getClassName());
        // Opening uses the FAQ id, 21, while deleting below uses the share id, 8.
        assertEquals(21, detail.getIntExtra("id", -1));
        assertEquals(1, detail.getIntExtra("from", -1));

        // The row was built by the adapter with no recycled view, so this click relies on getView
        // having attached the delete icon's listener.
        row.findViewById(R.id.iv_check_delete).performClick();
        assertEquals("8", awaitRequest(server, "/platform_api_tchr/cancelTypicalFaqShared/run", 1).params.get("faqShareId"));

        assertTrue(click(faqs.findViewById(R.id.rl_right)));
        Intent add = shadowOf(faqs).getNextStartedActivity();
        assertEquals(ChooseSimpleActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(42, add.getIntExtra("id", -1));
    }

    @Test
    public void faqPluginSharesPickedFaqsAsChatCards() throws Exception {
        // The share endpoint answers with a numeric resultCode and no resultMsg, unlike OK.
        server = TestBackend.start("api_tchr/tchrClass/detail", CLASS_DETAIL,
                "api_tchr/typicalFaqOwnList/run", OK + "{\"items\":[{\"faqId\":21,\"qstnCmmnt\":\"浮力和什么有关\",\"qstnPctr\":\"http://img.example/q.jpg\",\"createTm\":1469088000000},"
                        + "{\"faqId\":22,\"qstnCmmnt\":\"压强\",\"qstnPctr\":\"http://img.example/p.jpg\",\"createTm\":1469088000000}]}}",
                "talrorel_api/api/teacher/aidTool/faq/share", "{\"resultCode\":0,\"result\":{}}");
        Intent start = pluginOf(SimplePluginProvider.class);
        assertEquals(ChooseSimpleActivity.class.getName(), start.getComponent().getClassName());

        final ChooseSimpleActivity choose = Robolectric.buildActivity(ChooseSimpleActivity.class, start).setup().get();
        final ListView rows = ((PullToRefreshListView) choose.findViewById(R.id.ptrlv_simple)).getRefreshableView();
        idleUntil(() -> choose.findViewById(R.id.fl_share).hasOnClickListeners());
        assertTrue(click(choose.findViewById(R.id.fl_share)));
        assertEquals(choose.getString(R.string.please_select_one_simple), ShadowToast.getTextOfLatestToast());

        // Row 1 holds faqId 22, titled 压强, the only pick.
        clickRow(rows, 1);
        int before = RongIMClientWrapper.getSentMessages().size();
        assertTrue(click(choose.findViewById(R.id.fl_share)));
        StandInServer.Request share = awaitRequest(server, "/talrorel_api/api/teacher/aidTool/faq/share", 1);
        // One pick gives faqIds 22 alone and one card.
        assertEquals("22", share.params.get("faqIds"));
        assertEquals("42", share.params.get("classIds"));
        idleUntil(choose::isFinishing);
        List<Message> sent = awaitSent(before + 1);
        CustomerMessage card = (CustomerMessage) sent.get(before).getContent();
        assertEquals("42", sent.get(before).getTargetId());
        assertEquals("22", card.getMsgId());
        assertEquals("压强", card.getMsgTitle());
    }

    @Test
    public void questionsListOpensOneWhichCanBeIgnored() throws Exception {
        server = TestBackend.start(
                "api_common/question/list", OK + "{\"items\":[{\"id\":77,\"cmmnt\":\"这道题怎么做\",\"quizTime\":1469088000000,"
                        + "\"stdntNicknm\":\"小明\",\"status\":\"UNRESOLVE\"}]}}",
                "api_common/question/detail", OK + "{\"quizId\":77,\"faqId\":21,\"qstnCmmnt\":\"这道题怎么做\","
                        + "\"quizPctr\":\"http://img.example/q.jpg\",\"quizJson\":\"[]\",\"ansJson\":\"[]\",\"status\":\"UNRESOLVE\",\"isActv\":0}}",
                "api_tchr/ignoreQuestion/run", OK + "{}}");
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("id", 42)).setup().get();
        assertEquals("42", awaitRequest(server, "/api_common/question/list", 1).params.get("classId"));
        final ListView rows = ((PullToRefreshListView) quiz.findViewById(R.id.ptrlv_quiz)).getRefreshableView();
        idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // Status UNRESOLVE shows the status_unresolve label on the row.
        assertEquals(quiz.getString(R.string.status_unresolve), ((TextView) row.findViewById(R.id.tv_quiz_status)).getText().toString());
        clickRow(rows, 0);
        Intent open = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail screen is built from the intent the row click started, so it carries the
        // question picked there.
        final QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class, open).setup().get();
        // Id 77 from the row becomes the quizId of the detail call.
        assertEquals("77", awaitRequest(server, "/api_common/question/detail", 1).params.get("quizId"));
        idleUntil(() -> detail.findViewById(R.id.ll_status_unresolve).getVisibility() == View.VISIBLE);
        assertEquals("这道题怎么做", ((TextView) detail.findViewById(R.id.tv_quiz_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_faq).getVisibility());

        detail.findViewById(R.id.btn_reply).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyQuestionActivity.class.getName(), reply.getComponent().getClassName());
        // The reply screen gets the fetched QuestionDetailResponse, whose quizId is 77.
        assertEquals(77, ((QuestionDetailResponse) reply.getSerializableExtra("question")).getQuizId().intValue());

        // Ignoring sends quizId 77, and the detail screen finishes after the reply.
        detail.findViewById(R.id.btn_ignore).performClick();
        assertEquals("77", awaitRequest(server, "/api_tchr/ignoreQuestion/run", 1).params.get("quizId"));
        idleUntil(detail::isFinishing);
    }

    @Test
    public void answeredQuestionEditChecksForChangesAndAddsToFaqs() throws Exception {
        server = TestBackend.start(
                "api_common/question/detail", OK + "{\"quizId\":78,\"faqId\":23,\"qstnCmmnt\":\"压强\",\"quizPctr\":\"http://img.example/q.jpg\","
                        + "\"quizJson\":\"[]\",\"ansCmmnt\":\"看课本\",\"ansJson\":\"[]\",\"status\":\"RESOLVE\",\"isActv\":0}}",
                "api_tchr/addToTypicalFaq/run", OK + "{}}");
        // Opened directly from a list item with id 78 rather than through the list screen.
        com.talrorel.api.common.response.QuestionListItem item = new com.talrorel.api.common.response.QuestionListItem();
        item.setId(78);
        final QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class,
                new Intent().putExtra("question", item).putExtra("id", 42)).setup().get();
        final TextView status = (TextView) detail.findViewById(R.id.tv_quiz_status);
        // A RESOLVE answer turns the status label into an enabled edit_answer button once the
        // detail has loaded; waiting on both keeps the test from reading the label too early.
        idleUntil(() -> status.isEnabled() && detail.getString(R.string.edit_answer).equals(status.getText().toString()));
        assertEquals("看课本", ((EditText) detail.findViewById(R.id.et_answer_info)).getText().toString());

        status.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_answer_detail).getVisibility());
        // Saving the loaded answer unchanged only toasts no_change.
        assertTrue(click(detail.findViewById(R.id.rl_right)));
        assertEquals(detail.getString(R.string.no_change), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_answer_info)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertTrue(click(detail.findViewById(R.id.rl_right)));
        assertEquals("请输入0-30个字", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btn_add_faq).performClick();
        // Adding to FAQs sends the faqId, 23, not the quizId, 78.
        assertEquals("23", awaitRequest(server, "/api_tchr/addToTypicalFaq/run", 1).params.get("faqId"));
        idleUntil(detail::isFinishing);
    }

    @Test
    public void replyNeedsAnAnswerThenSendsItAndAChatCard() throws Exception {
        server = TestBackend.start(
                "talrorel_api/qiniu/getToken", "tok",
                "api_tchr/toAnswer/run", OK + "{}}");
        QuestionDetailResponse question = new QuestionDetailResponse();
        question.setQuizId(77);
        question.setQstnCmmnt("这道题怎么做");
        question.setQuizPctr("http://img.example/q.jpg");
        question.setQuizJson("[]");
        final ReplyQuestionActivity reply = Robolectric.buildActivity(ReplyQuestionActivity.class,
                new Intent().putExtra("question", question).putExtra("id", 42)).setup().get();
        // Waits until the token request the screen makes on start has gone out before the answer
        // is typed.
        awaitRequest(server, "/talrorel_api/qiniu/getToken", 1);
        assertEquals("这道题怎么做", ((TextView) reply.findViewById(R.id.tv_quiz_title)).getText().toString());

        // Sending with an empty answer only toasts please_input_answers.
        assertTrue(click(reply.findViewById(R.id.rl_right)));
        assertEquals(reply.getString(R.string.please_input_answers), ShadowToast.getTextOfLatestToast());

        ((EditText) reply.findViewById(R.id.et_answer_info)).setText("先求浮力再求密度");
        int before = RongIMClientWrapper.getSentMessages().size();
        assertTrue(click(reply.findViewById(R.id.rl_right)));
        StandInServer.Request answer = awaitRequest(server, "/api_tchr/toAnswer/run", 1);
        assertEquals("77", answer.params.get("quizId"));
        assertEquals("先求浮力再求密度", answer.params.get("ansCmmnt"));
        // No pictures were added, so ansJson stays the empty array.
        assertEquals("[]", answer.params.get("ansJson"));
        idleUntil(reply::isFinishing);
        List<Message> sent = awaitSent(before + 1);
        assertEquals("42", sent.get(before).getTargetId());
        CustomerMessage card = (CustomerMessage) sent.get(before).getContent();
        // After the answer is stored, a QUIZ card with status RESOLVE goes to group 42.
        assertEquals("QUIZ", card.getMsgType());
        assertEquals("77", card.getMsgId());
        assertEquals("RESOLVE", card.getStatus());
    }

    @Test
    public void replyToAQuestionWithoutPictureIsSent() throws Exception {
        server = TestBackend.start(
                "talrorel_api/qiniu/getToken", "tok",
                "api_tchr/toAnswer/run", OK + "{}}");
        QuestionDetailResponse question = new QuestionDetailResponse();
        question.setQuizId(79);
        question.setQstnCmmnt("这道题没有图片");
        question.setQuizJson("[]");
        final ReplyQuestionActivity reply = Robolectric.buildActivity(ReplyQuestionActivity.class,
                new Intent().putExtra("question", question).putExtra("id", 42)).setup().get();
        awaitRequest(server, "/talrorel_api/qiniu/getToken", 1);
        // no question picture: only the text is sent
        ((EditText) reply.findViewById(R.id.et_answer_info)).setText("先看课本第三章");
        assertTrue(click(reply.findViewById(R.id.rl_right)));
        StandInServer.Request answer = awaitRequest(server, "/api_tchr/toAnswer/run", 1);
        assertEquals("79", answer.params.get("quizId"));
        assertEquals("先看课本第三章", answer.params.get("ansCmmnt"));
        assertEquals("[]", answer.params.get("ansJson"));
        // Finishing shows the send completed even though the question has no picture URL.
        idleUntil(reply::isFinishing);
    }
}

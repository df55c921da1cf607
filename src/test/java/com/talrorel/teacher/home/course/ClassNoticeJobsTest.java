/*
 * Robolectric tests for class notices: listing them, creating one, the chat card that a posted
 * notice becomes, and deleting a notice from its detail screen. Each test logs in first and starts
 * a local server whose replies are built from the OK prefix. The creation test reads the message
 * handed to RongIMClientWrapper, encodes its CustomerMessage and decodes it again as the receiving
 * side would. The card test binds CustomerMessageProvider inside a ClassMainActivity host, clicks
 * the card to start ClassNoticeDetailActivity, then deletes the notice from that screen.
 */
package com.talrorel.teacher.home.course;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.requestsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** E9 post a notice, E10 list notices, E11 read/delete a notice, E21 the chat card of a notice. */
@RunWith(RobolectricTestRunner.class)
public class ClassNoticeJobsTest {

    /**
     * Opening of a success reply. Each use appends the result object and one more brace to close
     * the outer object, so OK + "{}}" is a complete reply with an empty result.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":";
    private StandInServer server;

    @Before
    public void logIn() {
        TestBackend.logIn("t0k3n", null, 0);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listShowsNoticesAndOpensOneAndTheCreateScreen() throws Exception {
        server = TestBackend.start("api_common/classNotice/list", OK
                + "{\"items\":[{\"id\":12,\"title\":\"期中考试\",\"cntnt\":\"周五考试\",\"insrtTmstmp\":1469088000000,\"nicknm\":\"王老师\"}]}}");
        ClassNoticeActivity list = Robolectric.buildActivity(ClassNoticeActivity.class,
                new Intent().putExtra("id", 42)).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_notice)).getRefreshableView();
        // The row count includes the list's header views, so it has to exceed the header count
        // before at least one notice row exists.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.iv_no_content).getVisibility());

        // The first notice row comes right after the header views. pos is passed as both the
        // position and the id.
        int pos = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());

        assertTrue(click(list.findViewById(R.id.rl_right)));
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassCreateNoticeActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(42, create.getIntExtra("id", -1));
    }

    @Test
    public void postingNoticeNeedsTitleThenSendsItAsChatCard() throws Exception {
        // The add reply returns the saved notice with id 12, and the card fields checked below
        // come from it.
        server = TestBackend.start("eduvo_api_common/classNotice/add", OK
                + "{\"id\":12,\"title\":\"期中考试\",\"cntnt\":\"周五考试\",\"insrtTmstmp\":1469088000000,\"nicknm\":\"王老师\"}}");
        ClassCreateNoticeActivity create = Robolectric.buildActivity(ClassCreateNoticeActivity.class,
                new Intent().putExtra("id", 42)).setup().get();
        ((EditText) create.findViewById(R.id.et_content)).setText("周五考试");
        // Only the content is filled in. The empty title must produce the toast, and no request
        // may be sent, so validation runs before any network call.
        assertTrue(click(create.findViewById(R.id.rl_right)));
        assertEquals(create.getString(R.string.please_input_notice_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests().size());

        // Records the size before sending so that the new message is found by index even if
        // earlier messages are already in the list.
        final List<Message> sent = RongIMClientWrapper.getSentMessages();
        final int before = sent.size();
        ((EditText) create.findViewById(R.id.et_title)).setText("期中考试");
        assertTrue(click(create.findViewById(R.id.rl_right)));
        idleUntil(() -> create.isFinishing());
        assertEquals(1, requestsTo(server, "/eduvo_api_common/classNotice/add"));
        // The message can be sent after the screen starts finishing, so this waits for it
        // separately.
        idleUntil(() -> sent.size() > before);
        Message message = sent.get(before);
        assertEquals(Conversation.ConversationType.GROUP, message.getConversationType());
        // The group target is the class id extra 42, in string form.
        assertEquals("42", message.getTargetId());

        // the card as the other side decodes it
        CustomerMessage card = new CustomerMessage(((CustomerMessage) message.getContent()).encode());
        assertEquals("NOTICE", card.getMsgType());
        assertEquals("12", card.getMsgId());
        assertEquals("期中考试", card.getMsgTitle());
        assertEquals("周五考试", card.getContent());
        assertEquals("1469088000000", card.getTime());
        assertEquals("王老师", card.getCommitter());
    }

    @Test
    public void noticeCardOpensDetailWhichDeletesIt() throws Exception {
        server = TestBackend.start("api_common/classNotice/delete", OK + "{}}");
        // The card JSON is written by hand with the same keys that encode() produced in the
        // previous test, as UTF-8 bytes.
        CustomerMessage card = new CustomerMessage(("{\"msgType\":\"NOTICE\",\"msgId\":\"12\",\"msgTitle\":\"期中考试\","
                + "\"content\":\"周五考试\",\"time\":\"1469088000000\",\"committer\":\"王老师\"}").getBytes("UTF-8"));
        // The host supplies a Context for newView and is the activity that starts the detail
        // screen. A private conversation is used so that opening it requests nothing the server
        // has no reply for.
        ClassMainActivity host = Robolectric.buildActivity(ClassMainActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("rong://com.talrorel.teacher/conversation/private?targetId=1&title=x"))).setup().get();
        CustomerMessageProvider provider = new CustomerMessageProvider();
        View item = provider.newView(host, null);
        UIMessage ui = UIMessage.obtain(Message.obtain("42", Conversation.ConversationType.GROUP, card));
        provider.bindView(item, 0, card, ui);
        assertEquals("期中考试", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("周五考试", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());

        // Clicking the card must start ClassNoticeDetailActivity from the host activity.
        provider.onItemClick(item, 0, card, ui);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassNoticeDetailActivity.class.getName(), open.getComponent().getClassName());

        ClassNoticeDetailActivity detail = Robolectric.buildActivity(ClassNoticeDetailActivity.class, open).setup().get();
        assertEquals("期中考试", ((TextView) detail.findViewById(R.id.tv_notice_title)).getText().toString());
        assertEquals("王老师", ((TextView) detail.findViewById(R.id.tv_notice_committer)).getText().toString());
        assertTrue(click(detail.findViewById(R.id.rl_right)));
        idleUntil(() -> detail.isFinishing());
        assertEquals(1, requestsTo(server, "/api_common/classNotice/delete"));
        StandInServer.Request delete = server.requests().get(server.requests().size() - 1);
        // The delete call sends the card's msgId as the id parameter.
        assertEquals("12", delete.params.get("id"));
    }

    @Test
    public void noticeWithoutIdCannotBeDeleted() {
        // The notice has a title but no id, so there is nothing to pass to the delete call.
        com.talrorel.api.common.response.ClassNoticeInfo notice = new com.talrorel.api.common.response.ClassNoticeInfo();
        notice.setTitle("期中考试");
        ClassNoticeDetailActivity detail = Robolectric.buildActivity(ClassNoticeDetailActivity.class,
                new Intent().putExtra("notice", notice)).setup().get();
        // Passes if the delete button is hidden, or if it is shown but has no click listener.
        assertTrue(detail.findViewById(R.id.rl_right).getVisibility() != View.VISIBLE
                || !detail.findViewById(R.id.rl_right).hasOnClickListeners());
    }
}

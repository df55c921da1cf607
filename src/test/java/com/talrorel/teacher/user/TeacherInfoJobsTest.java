/*
 * Tests the portrait-click path into TeacherInfoActivity. RongContext's conversation listener
 * should start the profile only for a user id found in the local UserDao table. The profile then
 * loads the detail and class list for that id, passing the logged-in id 42. A class row should
 * open ClassDetailActivity. One server answers both the user/detail and internetclass/list paths.
 */
package com.talrorel.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.ClassDetailActivity;
import com.talrorel.teacher.vender.database.UserDao;
import com.talrorel.teacher.vender.model.UserBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/** Step 10 G6: the V1 teacher profile, opened by a portrait click in a RongIM conversation. */
@RunWith(RobolectricTestRunner.class)
public class TeacherInfoJobsTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void portraitOfAKnownTeacherOpensHisProfileUnknownUserOpensNothing() throws Exception {
        // logged in through the program's own login: its session, no older login record
        TestBackend.logIn(null, null, 42);
        server = TestBackend.start("teacher_api/user/detail", "{\"errorCode\":0,\"results\":{\"nicknameLocal\":\"王老师\","
                + "\"feeling\":\"好好学习\",\"sex\":1,\"genreLocalModel\":{\"teacherNO\":\"T77\"},"
                + "\"followInfoOfUserIDLocal\":{\"followType\":0}}}",
                "teacher_api/internetclass/list", "{\"errorCode\":0,\"results\":[{\"id\":5,\"title\":\"初二物理\","
                + "\"studentClass\":22,\"costGold\":0}]}");
        UserBean teacher = new UserBean();
        teacher.setId("77");
        teacher.setName("王老师");
        teacher.setGenre(2);
        // Only id 77 is stored, so a click on id 78 finds no local row.
        UserDao.addOrUpdate(teacher);

        // RongIM hands the click over with the conversation screen as context
        Activity conversation = Robolectric.buildActivity(Activity.class).setup().get();
        RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(conversation,
                Conversation.ConversationType.PRIVATE, new UserInfo("78", "无名", null));
        // An unknown id starts nothing, and getNextStartedActivity returns null.
        assertNull("a user missing from the local table opens nothing", shadowOf(conversation).getNextStartedActivity());
        RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(conversation,
                Conversation.ConversationType.PRIVATE, new UserInfo("77", "王老师", null));
        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), open.getComponent().getClassName());

        // Built with the intent the portrait click produced, so it carries whatever extras the
        // listener put in.
        TeacherInfoActivity profile = Robolectric.buildActivity(TeacherInfoActivity.class, open).setup().get();
        TextView name = (TextView) profile.findViewById(R.id.info_username_text);
        TestBackend.idleUntil(() -> name.getText().toString().contains("王老师"));
        // The nickname is shown with the 昵称： prefix in front.
        assertEquals("昵称：王老师", name.getText().toString());
        // The detail request is the first one the server recorded.
        StandInServer.Request sent = server.requests().get(0);
        assertEquals("/teacher_api/user/detail", sent.path);
        assertEquals("77", sent.params.get("id"));
        assertEquals("42", sent.params.get("followinfoofuserid"));
        assertTrue(((TextView) profile.findViewById(R.id.info_teacherno_text)).getText().toString().contains("T77"));

        // a class row (below the list's two header rows) opens that class's detail
        assertEquals("42", TestBackend.awaitRequest(server, "/teacher_api/internetclass/list", 1).params.get("useridshowifjoined"));
        ListView classes = ((PullToRefreshListView) profile.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the list holds more than its header and footer rows, meaning the class has
        // arrived.
        TestBackend.idleUntil(() -> classes.getAdapter().getCount() > classes.getHeaderViewsCount() + classes.getFooterViewsCount());
        // Only the position is given: a null view and id 0.
        classes.performItemClick(null, 2, 0);
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 5 is the id of the only class in the internetclass/list answer.
        assertEquals(5, detail.getIntExtra("classId", 0));
    }
}

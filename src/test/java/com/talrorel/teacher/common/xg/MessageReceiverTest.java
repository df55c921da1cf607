/*
 * Sends push messages through XGPushManager into the app's receiver and checks what it stores and
 * shows. A pass-through message with JSON custom content is saved through XGCustomMsgController
 * and raises the question badge on an open class screen, while blank or non-JSON content is
 * dropped. A shown notification is saved through XGNotificationController and broadcast again to
 * the app. Each check compares row counts before and after, because the tables may already hold
 * rows when a test starts.
 */
package com.talrorel.teacher.common.xg;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.database.XGCustomMsgController;
import com.talrorel.teacher.common.database.XGNotificationController;
import com.talrorel.teacher.home.course.ClassMainActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A10: the push stand-in delivers to the manifest's MessageReceiver (action com.tencent.android.tpush.PUSH). */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private StandInServer server;
    private ActivityController<ClassMainActivity> classScreen;

    /**
     * Both fields stay null in the tests that open no screen or server, hence the null checks; the
     * screen is torn down before the server it talks to.
     */
    @After
    public void stop() {
        if (classScreen != null) {
            classScreen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Counts the stored pass-through messages, treating a null result from queryAll as an empty
     * table.
     */
    static int stored() {
        List<?> all = XGCustomMsgController.queryAll();
        return all == null ? 0 : all.size();
    }

    @Test
    public void passThroughMessageIsStoredAndRaisesTheClassBadge() throws Exception {
        server = TestBackend.start();
        TestBackend.logIn("tok-push", null, 0);
        // The deep link's targetId 505 matches the classId in the JSON message pushed below.
        classScreen = Robolectric.buildActivity(ClassMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.talrorel.teacher/conversation/group?targetId=505&title=x"))).setup();
        final TextView badge = (TextView) classScreen.get().findViewById(R.id.tv_quiz_count);
        int before = stored();

        // blank custom content: nothing stored
        XGPushManager.pushTextMessage(RuntimeEnvironment.getApplication(), "提问", "新提问", " ");
        // Only the main looper is drained before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, stored());

        XGPushManager.pushTextMessage(RuntimeEnvironment.getApplication(), "提问", "新提问",
                "{\"msgId\":9001,\"module\":1,\"classId\":505,\"function\":3,\"classNm\":\"初二数学\"}");
        // The receiver's work may finish later, so both the stored row and the visible badge are
        // polled rather than asserted at once; one new question gives the badge text 1.
        idleUntil(() -> stored() == before + 1);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void passThroughMessageWhoseContentIsNotJsonIsSkipped() throws Exception {
        int before = stored();
        XGPushManager.pushTextMessage(RuntimeEnvironment.getApplication(), "提问", "新提问", "新提问已发布");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, stored());
    }

    @Test
    public void shownNotificationIsKeptAndPassedOn() throws Exception {
        int before = XGNotificationController.queryAll() == null ? 0 : XGNotificationController.queryAll().size();
        XGPushManager.showNotification(RuntimeEnvironment.getApplication(), "系统通知", "明天停课",
                "{\"key\":\"v1\"}", com.talrorel.teacher.common.SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> XGNotificationController.queryAll() != null && XGNotificationController.queryAll().size() == before + 1);
        boolean passedOn = false;
        // Scans every broadcast sent so far; passedOn ends up reflecting the last one with the
        // app's notification action, which must carry the shown notification's custom content
        // unchanged.
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talrorel.student.XG_NOTIFICATION".equals(b.getAction())) {
                passedOn = "{\"key\":\"v1\"}".equals(b.getStringExtra("customContent"));
            }
        }
        assertTrue(passedOn);
    }
}

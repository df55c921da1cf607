package com.talrorel.teacher.home.course;

import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.NetworkClass.NetworkClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.fragment.ConversationFragment;

/** E2 open a class, E3 private chat, E19 check in: ClassMainActivity reached by its rong:// conversation URI. */
@RunWith(RobolectricTestRunner.class)
public class ClassMainJobsTest {

    /**
     * Stays null until a test calls TestBackend.start, so stop() has to check for null when a test
     * fails before it assigns the server.
     */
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

    /**
     * Scans every recorded request for an exact path match. The checks pass paths with a leading
     * slash, for example "/api_tchr/tchrClass/detail", while the keys given to start() have none.
     */
    boolean requested(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Follows a started rong:// Intent through the manifest's intent filter. */
    static Intent resolved(Intent started) {
        // Resolves the implicit Intent through the manifest's filters. The two assertions fail the
        // test if nothing, or some other activity, would handle it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
        assertNotNull("no activity for " + started.getData(), info);
        assertEquals(ClassMainActivity.class.getName(), info.activityInfo.name);
        // Copies the started Intent, keeping its data URI and extras, and pins it to the resolved
        // component so Robolectric.buildActivity gets an explicit Intent.
        return new Intent(started).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** E19, E20: a class opened from the Classes tab (class home → group chat) checks in its periods and opens its settings. */
    @Test
    public void groupChatLinkOpensClassWithDetailSignAndSettings() throws Exception {
        // The hasPeriods true in this reply is what later shows up as the hasPer extra passed to
        // the settings screen.
        server = TestBackend.start(
                "api_tchr/tchrClass/detail", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"classNm\":\"初二数学提高班\",\"hasPeriods\":true,\"canChat\":true,\"unCiCoCnt\":2}}");
        Intent open = new Intent().putExtra("targetId", 101034).putExtra("title", "初二数学提高班");
        NetworkClassActivity network = Robolectric.buildActivity(NetworkClassActivity.class, open).setup().get();
        assertTrue(click(network.findViewById(R.id.ll_group)));
        // getNextStartedActivity removes the Intent it returns, so each later call sees only what
        // was started after the previous one.
        Intent started = shadowOf(network).getNextStartedActivity();
        assertEquals("rong", started.getData().getScheme());

        // The only input ClassMainActivity gets is the resolved Intent, so the class id and title
        // must come from its URI and extras.
        final ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class, resolved(started)).setup().get();
        assertEquals(101034, main.classId);
        // The class detail is loaded asynchronously, so the test idles until the reply is applied
        // and the sign count view has been made visible.
        idleUntil(() -> main.classDetail != null && main.signCountView.getVisibility() == View.VISIBLE);
        assertEquals("初二数学提高班", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_conversation) instanceof ConversationFragment);
        // A pocket class requests /api_common/class/share, as ClassShareJobsTest shows, so the
        // absence of that request shows the normal class path was taken.
        assertFalse("not handled as a pocket class", requested("/api_common/class/share"));

        // the notice entry opens the class's notices
        assertTrue(click(main.findViewById(R.id.rl_notice)));
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassNoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(101034, notices.getIntExtra("id", -1));

        // E19: the class has periods, so the sign entry checks them in and out
        assertTrue(click(main.findViewById(R.id.rl_sign)));
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(101034, sign.getIntExtra("id", -1));

        // E20: the title bar's 设置 opens the class settings
        assertTrue(click(main.findViewById(R.id.rl_right)));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(101034, settings.getIntExtra("classId", -1));
        // True because the detail reply set hasPeriods.
        assertTrue(settings.getBooleanExtra("hasPer", false));
    }

    @Test
    public void privateChatLinkOpensPlainConversation() throws Exception {
        server = TestBackend.start();
        // The percent-encoded title in the URI must reach the title bar decoded, as the assertion
        // after the idle checks.
        Intent started = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "rong://com.talrorel.teacher/conversation/private?targetId=7788&title=%E5%BC%A0%E4%B8%89"));
        ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class, resolved(started)).setup().get();
        // Runs the work that setup posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_quick_return).getVisibility());
        ConversationFragment chat = (ConversationFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_conversation);
        assertNotNull(chat);
        // An idle loop cannot wait for a request that should never come, so a fixed sleep gives
        // any stray background call time to reach the server first.
        Thread.sleep(300);
        assertFalse("a private chat loads no class", requested("/api_tchr/tchrClass/detail"));
    }

    @Test
    public void checkInOnlyWithinThePeriodsWindow() throws Exception {
        // Two periods: id 5 is current with canCheckin true, and id 6 has both check flags false.
        server = TestBackend.start(
                "platform_api_tchr/tchrClassPeriod/list", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"classPeriodList\":["
                        + "{\"periodId\":5,\"periodSeq\":1,\"periodCmmnt\":\"力学\",\"periodDate\":1458000000000,\"periodStartTm\":1458028800000,\"periodEndTm\":1458034200000,\"duration\":90,\"isCurrent\":true,\"canCheckin\":true,\"canCheckout\":false},"
                        + "{\"periodId\":6,\"periodSeq\":2,\"periodCmmnt\":\"光学\",\"periodDate\":1458600000000,\"periodStartTm\":1458628800000,\"periodEndTm\":1458634200000,\"duration\":90,\"isCurrent\":false,\"canCheckin\":false,\"canCheckout\":false}]}}",
                "platform_api_tchr/tchrClassPeriod/checkin", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{}}");
        final ClassSignActivity sign = Robolectric.buildActivity(ClassSignActivity.class, new Intent().putExtra("id", 101034)).setup().get();
        final View signButton = sign.findViewById(R.id.fl_sign);
        // The sign button gets its listener only after the period list loads and the shown period
        // allows check-in.
        idleUntil(() -> signButton.hasOnClickListeners());
        assertEquals("力学", ((TextView) sign.findViewById(R.id.tv_class_period_title)).getText().toString());

        // the next period is outside its window: no check-in
        assertTrue(sign.findViewById(R.id.rl_next).performClick());
        assertEquals("光学", ((TextView) sign.findViewById(R.id.tv_class_period_title)).getText().toString());
        // Period 6 has canCheckin false, so moving to it removes the sign button's listener.
        assertFalse(signButton.hasOnClickListeners());

        // Moves back to period 5, which does allow check-in.
        assertTrue(sign.findViewById(R.id.rl_last).performClick());
        assertTrue(click(signButton));
        idleUntil(() -> sign.isFinishing());
        assertTrue(requested("/platform_api_tchr/tchrClassPeriod/checkin"));
        // The check-in is the last call the server received, after the period list request.
        StandInServer.Request checkin = server.requests().get(server.requests().size() - 1);
        assertEquals("5", checkin.params.get("periodId"));
    }
}

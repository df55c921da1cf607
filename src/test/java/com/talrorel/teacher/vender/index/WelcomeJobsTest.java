/*
 * Checks the launcher's two-second hand-off to HomeActivity by stepping Robolectric's paused
 * main-looper clock across the delay. A notification is first shown and clicked through
 * XGPushManager, so WelcomeActivity receives the same intent a real click would produce. The home
 * intent's "ispush" flag and "push" extra are then checked, both for a pushed start and for a
 * plain start. A second test checks that going back and destroying the screen during the wait
 * leaves no home start pending.
 */
package com.talrorel.teacher.vender.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.vender.common.DataHolder;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushShowedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** A7d: the legacy launcher waits 2 s and forwards a clicked push to the home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    @Test
    public void clickedPushIsForwardedToHomeAfterTwoSeconds() {
        // The custom content's "v" value is the one the forwarded DataHolder must still hold.
        XGPushShowedResult shown = XGPushManager.showNotification(RuntimeEnvironment.getApplication(), "绑定申请",
                "有家长申请绑定", "{\"t\":40,\"v\":\"31\"}", WelcomeActivity.class);
        XGPushManager.clickNotification(RuntimeEnvironment.getApplication(), shown);
        // The click starts WelcomeActivity through the application, so that intent is recorded on
        // the application's shadow.
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), click.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, click).setup().get();
        // 1500 ms is short of the delay, so nothing may have started yet. The next 600 ms brings
        // the total to 2100 ms, which is past two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertNull("not before 2 s", shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ispush", false));
        // The push travels as a Serializable DataHolder, and its map keeps the parsed content
        // keys.
        DataHolder push = (DataHolder) home.getExtras().getSerializable("push");
        assertNotNull(push);
        assertEquals("31", String.valueOf(push.getMap().get("v")));
        assertTrue(welcome.isFinishing());

        // a plain start carries no push
        WelcomeActivity plain = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // 2100 ms is again past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        Intent plainHome = shadowOf(plain).getNextStartedActivity();
        // A default of true means this only passes if "ispush" is present and explicitly false.
        assertFalse(plainHome.getBooleanExtra("ispush", true));
        assertNull(plainHome.getExtras().getSerializable("push"));
    }

    @Test
    public void backDuringTheWaitOpensNoHome() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // Back is pressed at 1000 ms and the screen is destroyed. The clock then moves to 2500 ms,
        // so a start that was still scheduled would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}

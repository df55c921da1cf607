/*
 * Exercises the map screen through the chat integration. startLocating asks the location provider
 * held by RongContext to begin, checks the LocationActivity intent it fires, and builds that
 * screen. The tests then inspect ShadowLocationManager to see which provider was asked for
 * updates, feed it a fix, or advance the main-looper clock past the timeout. Other tests go
 * through TeacherApplication.onMessageClick to check which screen a tapped location or image
 * message opens, and with which extras.
 */
package com.talrorel.teacher.vender.map;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Step 9 job G13: send my location in chat / view a shared location. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityJobsTest {

    /**
     * The callback does nothing. It serves only as an identity marker: startLocating checks by
     * reference that the application stored this exact instance.
     */
    private static final RongIM.LocationProvider.LocationCallback NO_CALLBACK =
            new RongIM.LocationProvider.LocationCallback() {
                @Override
                public void onSuccess(LocationMessage message) {
                }

                @Override
                public void onFailure(String msg) {
                }
            };

    /** The chat's location plug-in asks the app's provider, which opens the map to locate me. */
    private static LocationActivity startLocating(TeacherApplication app) {
        // Both location permissions are granted before the provider runs, because the opened map
        // requests location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        RongContext.getInstance().getLocationProvider().onStartLocation(app, NO_CALLBACK);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
        // The provider starts the activity from the application context rather than an activity,
        // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reference equality proves the application kept the caller's callback rather than a
        // wrapper or copy.
        assertTrue(app.getLastLocationCallback() == NO_CALLBACK);
        return Robolectric.buildActivity(LocationActivity.class, started).setup().get();
    }

    // G13 send: the map asks the network provider for a fix while "定位中…" shows; the first fix
    // ends the request and the spinner.
    @Test
    public void locatingTakesTheFirstNetworkFix() throws Exception {
        TeacherApplication app = TeacherApplication.getInstance();
        LocationActivity screen = startLocating(app);
        // The "定位中…" spinner is the newest dialog right after the screen is set up.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one request is made, and only for the network provider; GPS is never asked.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.position_icon).getVisibility());
        assertEquals("确定", ((TextView) screen.findViewById(R.id.tv_right)).getText().toString());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The shadow delivers the fix to registered listeners. The test then waits for the spinner
        // to close, and the empty request list shows the listener was removed after this first
        // fix.
        shadowOf(manager).simulateLocation(fix);
        idleUntil(() -> !spinner.isShowing());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    // G13 error path: no fix within 12 s stops locating with a message.
    @Test
    public void noFixWithinTwelveSecondsStopsLocating() throws Exception {
        TeacherApplication app = TeacherApplication.getInstance();
        startLocating(app);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // 13 s is one second past the 12 s limit, so the timeout toast must already have been
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals("12秒内还没有定位成功，停止定位", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isShowing());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    // G13 view: tapping a location message in a chat opens the map on that place, without the
    // centre pin and without locating me.
    @Test
    public void tappingALocationMessageShowsThePlace() {
        TeacherApplication app = TeacherApplication.getInstance();
        // Its POI text is what the started intent must carry.
        LocationMessage shared = LocationMessage.obtain(31.2, 121.5, "人民广场", Uri.parse("http://example.invalid/map.png"));
        // A bare Activity stands as the chat host so the started intent is recorded on its shadow.
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The view argument is null because the handler only needs the context and the message.
        app.onMessageClick(chat, null, Message.obtain("61", Conversation.ConversationType.PRIVATE, shared));
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
        // The whole LocationMessage is passed as a Parcelable under "location", not as separate
        // coordinates.
        LocationMessage carried = started.getParcelableExtra("location");
        assertNotNull(carried);
        assertEquals("人民广场", carried.getPoi());

        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, started).setup().get();
        // In view mode the centre pin, the address text and the confirm button are hidden, and no
        // location request is made.
        assertEquals(View.GONE, screen.findViewById(R.id.position_icon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.map_address_text).getVisibility());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_right).getVisibility());
    }

    // An image message opens the pager on its remote image; one still being uploaded (no remote
    // URI yet) opens nothing.
    @Test
    public void tappingAnImageMessageShowsItOnceUploaded() {
        TeacherApplication app = TeacherApplication.getInstance();
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Uri local = Uri.parse("file:///sdcard/photo.jpg");
        // With no remote URI, the image is still being uploaded, so no activity may start.
        app.onMessageClick(chat, null, Message.obtain("61", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(local, null)));
        assertNull(shadowOf(chat).getNextStartedActivity());

        // Local and remote URIs are the same here; the pager's first URL must be the remote one.
        app.onMessageClick(chat, null, Message.obtain("61", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(local, local)));
        Intent started = shadowOf(chat).getNextStartedActivity();
        // The pager class is matched by its name string rather than through a class literal.
        assertEquals("com.talrorel.teacher.vender.image.ImagePagerActivity", started.getComponent().getClassName());
        assertEquals(local.toString(), started.getStringArrayExtra("image_urls")[0]);
    }
}

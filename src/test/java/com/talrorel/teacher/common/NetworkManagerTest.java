/*
 * Checks that the receiver declared in the manifest records whether the network is connected. It
 * stores the string true or false under pref_network_key in the session preferences, and is tested
 * with a disconnected network, a connected one and no network at all.
 */
package com.talrorel.teacher.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A13: the manifest's NetworkManager hears CONNECTIVITY_CHANGE and records whether the network is up. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Test
    public void connectivityChangesAreRecorded() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The shadow ConnectivityManager now reports this network as active; the broadcast below
        // is what makes the receiver read it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is posted to the main looper, so it must be idled before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", UserSessionManager.getInstance().sessionPrefs.getString("pref_network_key", null));

        // A mobile network in the connected state is stored as true, so the value follows the
        // state, not the Wi-Fi or mobile type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", UserSessionManager.getInstance().sessionPrefs.getString("pref_network_key", null));

        // no network at all
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network is stored as false, the same as a disconnected one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", UserSessionManager.getInstance().sessionPrefs.getString("pref_network_key", null));
    }
}

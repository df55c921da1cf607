/*
 * Receives connectivity-change broadcasts, makes sure the shared teacher cache is initialised, and
 * then passes the cache the connectivity service and whether the broadcast reports that no network
 * is available.
 */
package com.talrorel.teacher.talrorel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;

public class NetworkManager  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // When the extra is absent, the default is false, so the state is treated as connected.
        Boolean lNoConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        // The singleton is initialised on first use, so connectivityChanged never runs against an
        // uninitialised cache.
        if (TeacherCacheManager.getInstance().isInit() == false) {
            TeacherCacheManager.getInstance().init(context);
        }
        TeacherCacheManager.getInstance().connectivityChanged(cm, lNoConnectivity);
    }
}

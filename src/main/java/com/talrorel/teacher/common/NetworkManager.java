/*
 * Receives connectivity broadcasts and stores "true" or "false" under pref_network_key in the
 * session preferences, depending on whether the active network is connected, and logs when the
 * connected network type differs from the last one seen.
 */
package com.talrorel.teacher.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkManager extends BroadcastReceiver {

    /**
     * Static, so the last connected type is kept across receiver instances; -1 until a connection
     * has been seen.
     */
    private static int lastNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int iNetWorkType = -1;
        String status = "false";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        // States other than DISCONNECTED and CONNECTED, such as connecting, also leave status
        // "false" and the stored type unchanged.
        if (info == null || info.getState() == NetworkInfo.State.DISCONNECTED) {
            Log.e("Channel Agent", "No connectivity: setting network unreachable");
        } else if (info.getState() == NetworkInfo.State.CONNECTED) {
            iNetWorkType = info.getType();
            if (iNetWorkType != lastNetworkType) {
                Log.e("Channel Agent", "Connectivity has changed.");
            }
            lastNetworkType = iNetWorkType;
            status = "true";
        }
        UserSessionManager.Holder.INSTANCE.sessionPrefs.edit().putString("pref_network_key", status).apply();
    }
}

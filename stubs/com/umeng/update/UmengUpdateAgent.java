package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update agent UmengUpdateAgent (not served by any registry): there is no update
 * server, so a check finds no newer version and shows nothing.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}

package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share SDK's Config (not served by any registry): the app sets the progress
 * dialog the SDK would show while it works; the stand-in answers at once, so it never shows it.
 */
public class Config {

    public static Dialog dialog;
}

package com.litesuits.common.b;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Stand-in for LiteCommon's clipboard helper (not served by any registry): puts plain text on the system
 * clipboard.
 */
public class b {

    public static void a(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}

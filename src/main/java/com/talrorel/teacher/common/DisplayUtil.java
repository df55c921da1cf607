/*
 * Converts density-independent sizes to pixels.
 */
package com.talrorel.teacher.common;

import android.content.Context;

/**
 * 尺寸换算
 */
public final class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 1.5 gives 15.5, cast to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

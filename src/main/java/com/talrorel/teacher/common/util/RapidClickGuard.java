/*
 * Filters out repeated clicks using one timestamp shared by every caller in the process.
 */
package com.talrorel.teacher.common.util;

public final class RapidClickGuard {
    private static long lastClickTime;

    /**
     * 是否为快速点击（距上次点击不足500毫秒）
     */
    public static boolean isRapidClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();

        // Only accepted clicks update lastClickTime, so clicks at 0, 300 and 600 ms return false,
        // true, false. The first call is never rapid because lastClickTime starts at 0.
        if ((currentClickTime - lastClickTime) < 500) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }
}

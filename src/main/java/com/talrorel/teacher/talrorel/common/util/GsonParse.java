/*
 * Turns a URL-encoded JSON response into a UserInfo. The text is URL-decoded as UTF-8 and then
 * parsed with Gson. The method returns null when decoding throws, when the decoded text is empty,
 * or when Gson throws.
 */
package com.talrorel.teacher.talrorel.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.common.bean.UserInfo;

import java.net.URLDecoder;

public class GsonParse {
    /**
     * 获取用户信息
     */
    public static UserInfo getUser(String jsonResult) {
        // jsonResult must not be null, because trim() here runs outside any try block and would
        // throw.
        Log.e("Channel Agent", "result:" + jsonResult.trim());
        UserInfo userInfo = null;
        String result = jsonResult;
        try {
            // Decoding turns "%xx" escapes into bytes and '+' into spaces. A malformed escape
            // throws, and the method then returns null without calling Gson.
            result = URLDecoder.decode(jsonResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Channel Agent", "GsonParse - getUser exception 1");
            return null;
        }
        // An empty decoded string skips parsing, so userInfo stays null.
        if (!result.equals("")) {
            Gson gson = new Gson();
            try {
                // A parse failure is logged and caught, so the method still returns null.
                userInfo = gson.fromJson(result.trim(), new TypeToken<UserInfo>() {
                }.getType());
            } catch (Exception e) {
                Log.e("Channel Agent", "GsonParse - getUser exception 2");
                e.printStackTrace();
            }
        }
        return userInfo;
    }
}

/*
 * Typed getters and setters over one private SharedPreferences file, each pair sharing a fixed
 * key. The single instance opens the file in its constructor through
 * TeacherApplication.getInstance(), so the application object must exist before the first
 * getInstance call. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background. A getter called right after a setter therefore already sees the new
 * value.
 */
package com.talrorel.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：登录账号、自动登录、首次登录、版本号与启动广告，保存在 "app_preferences" 中
 */
public final class AppPreferences {

    private final SharedPreferences preferences;

    private AppPreferences() {
        preferences = TeacherApplication.getInstance().getApplicationContext()
                .getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        return Holder.INSTANCE;
    }

    static final class Holder {
        /**
         * Built on the first getInstance call. PreferencesHolder.instance refers to this same
         * object.
         */
        static final AppPreferences INSTANCE = new AppPreferences();
    }

    static final class PreferencesHolder {
        static final AppPreferences instance = Holder.INSTANCE;
    }

    public String getAccount() {
        return preferences.getString("account", "");
    }

    public void setAccount(String account) {
        preferences.edit().putString("account", account).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }

    public boolean isDirectLogin() {
        return preferences.getBoolean("direct_login", false);
    }

    public void setDirectLogin(boolean directLogin) {
        preferences.edit().putBoolean("direct_login", directLogin).apply();
    }

    public boolean isFirstLogin() {
        // Stays true until markFirstLoginDone writes false. Nothing in this class sets it back to
        // true.
        return preferences.getBoolean("first_login", true);
    }

    public void markFirstLoginDone() {
        preferences.edit().putBoolean("first_login", false).apply();
    }

    public int getVersionCode() {
        return preferences.getInt("version_code", 0);
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("version_code", versionCode).apply();
    }

    /**
     * 上次保存的广告图片地址
     */
    public String getAdUrlOld() {
        // Reads the key that setAdUrl writes. Returns "" when nothing has been saved.
        return preferences.getString("ad_url", "");
    }

    public void setAdUrl(String adUrl) {
        preferences.edit().putString("ad_url", adUrl).apply();
    }

    /**
     * 上次保存的广告跳转地址
     */
    public String getAdWebUrlOld() {
        return preferences.getString("ad_web_url", "");
    }

    public void setAdWebUrl(String adWebUrl) {
        preferences.edit().putString("ad_web_url", adWebUrl).apply();
    }
}

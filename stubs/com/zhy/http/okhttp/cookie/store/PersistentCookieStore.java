package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for okhttputils' PersistentCookieStore (not served by any registry): cookies kept per
 * host in memory and in SharedPreferences, so they survive a restart. Each host's cookies are
 * stored as their Set-Cookie strings, one a line, and parsed back when the store is created.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<String, Map<String, Cookie>>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String host = entry.getKey();
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            Map<String, Cookie> hostCookies = new LinkedHashMap<String, Cookie>();
            for (String line : String.valueOf(entry.getValue()).split("\n")) {
                Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
                if (cookie != null) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<String, Cookie>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : list) {
            if (isExpired(cookie)) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        save(url.host(), hostCookies);
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        boolean removed = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext();) {
            Cookie cookie = it.next();
            if (isExpired(cookie)) {
                it.remove();
                removed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (removed) {
            save(url.host(), hostCookies);
        }
        return result;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
        return true;
    }

    /**
     * Rewrites the host's whole entry on every change. The okhttputils class instead keeps each
     * cookie serialized under its own key, with a list of cookie names for each host, so
     * preferences written by one cannot be read back by the other.
     */
    private void save(String host, Map<String, Cookie> hostCookies) {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : hostCookies.values()) {
            sb.append(cookie.toString()).append('\n');
        }
        prefs.edit().putString(host, sb.toString()).apply();
    }
}

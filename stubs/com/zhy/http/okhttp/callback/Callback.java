package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' Callback (not served by any registry): parseNetworkResponse turns the
 * response into T on the background thread; the other methods run on the Android main thread.
 */
public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** After onResponse or onError. */
    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

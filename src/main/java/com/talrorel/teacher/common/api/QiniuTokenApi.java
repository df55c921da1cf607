/*
 * Asks the server for a Qiniu upload token for the named buckets, posting them as a form field.
 * The raw response is returned through a plain Callback rather than JsonCallback, so the caller
 * chooses how to parse it.
 */
package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 七牛Token
 *
 */
public final class QiniuTokenApi {

    /**
     * 获取七牛云空间Token
     *
     * @param buckets 云空间名称
     * @param callback 回调
     */
    public static void getQiniuToken(String buckets, Callback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("buckets", buckets);

        final String URI = "/qiniu/getToken";
        // Adds an Talrorel-App header on top of the RequestSigner headers.
        OkHttpUtils.post()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .addHeader("Talrorel-App", "channel")
                .build()
                .execute(callback);
    }

    /**
     * Alias that forwards both arguments unchanged to getQiniuToken.
     */
    public static void requestToken(String buckets, Callback callback) {
        getQiniuToken(buckets, callback);
    }

}

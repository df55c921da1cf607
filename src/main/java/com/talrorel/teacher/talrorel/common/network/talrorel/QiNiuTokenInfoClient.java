/*
 * Requests a token for the named buckets by a POST that carries one extra header.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class QiNiuTokenInfoClient {
    private static final String BIND_QINIU_TOKEN = "/qiniu/getToken";

    public void getQiniuToken(String buckets, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("buckets", buckets);
        // The header is set on a client built inside this call, so it is added only to the client
        // used for this one request.
        client.addHeader("Talrorel-App", "channel");
        client.post(BIND_QINIU_TOKEN, requestParams,
                asyncHttpResponseHandler);
    }
}

package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * Stand-in for okhttputils' GetBuilder (not served by any registry): a GET whose parameters go
 * into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall("GET", url, tag, id, headers, params);
    }
}

package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' RequestCall (not served by any registry): one built request, sent
 * through OkHttpUtils' OkHttpClient either synchronously (execute()) or asynchronously with a
 * Callback whose methods run on the Android main thread.
 */
public class RequestCall {

    private final String method;
    private final String url;
    private final Object tag;
    private final int id;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    private long connTimeOut;
    private Call call;

    public RequestCall(String method, String url, Object tag, int id, Map<String, String> headers,
            Map<String, String> params) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.id = id;
        this.headers = headers;
        this.params = params;
    }

    /** Connect timeout in milliseconds for this call only. */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Request buildRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        builder.headers(headerBuilder.build());
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            builder.url(url).post(form.build());
        }
        return builder.build();
    }

    private Call buildCall(Request request) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        call = client.newCall(request);
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /** Sends the request on the calling thread and returns the response as it is. */
    public Response execute() throws IOException {
        return buildCall(buildRequest()).execute();
    }

    /**
     * Sends the request on OkHttp's dispatcher. onBefore, then onResponse or onError, then onAfter
     * run on the main thread; parseNetworkResponse runs on the background thread. A response whose
     * code is not 2xx, or a parse that throws, goes to onError.
     */
    public <T> void execute(final Callback<T> callback) {
        // A null callback fails with a NullPointerException in this stub, unlike okhttputils,
        // which falls back to a default callback that does nothing.
        final Request request = buildRequest();
        final android.os.Handler delivery = OkHttpUtils.getInstance().getDelivery();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        buildCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(delivery, call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFail(delivery, call, new IOException("Canceled!"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFail(delivery, call,
                                new IOException("request failed, response's code is : " + response.code()),
                                callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendFail(delivery, call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFail(android.os.Handler delivery, final Call call, final Exception e,
            final Callback<?> callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}

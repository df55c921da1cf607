/*
 * Collects settings for a remote service interface and builds a dynamic proxy of it. Setters
 * return the builder for chaining, and getters share the same name without an argument. build
 * hands this builder to a TalrorelInvocationHandler as the proxy's handler. handler() throws until
 * a handler is set, and in async mode asyncHelper() throws until a callback or helper is
 * registered.
 */
package com.talrorel.sdk;

import com.talrorel.sdk.async.AsyncHelper;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.handler.TalrorelInvocationHandler;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.utils.ServerUrls;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.JavaType;

public class TalrorelServiceBuilder<T> {

    private Class<?> responseClz;

    private TalrorelHttpHandler handler;

    private AsyncHelper asyncHelper;

    private boolean async;

    private Map<String, String> headers;

    private String baseUrl;

    private Class<?> serviceClz;

    private String mediaType;

    private JavaType responseType;

    public TalrorelServiceBuilder(Class<T> serviceClz) {
        this.async = false;
        // Default base URL; every read goes through baseUrl(), which passes it through
        // ServerUrls.rewrite.
        this.baseUrl = "http://localhost:8080/talrorel_api_common";
        this.mediaType = "application/x-www-form-urlencoded; charset=utf-8";
        this.serviceClz = serviceClz;
    }

    public Class<?> serviceClz() {
        return serviceClz;
    }

    public String baseUrl() {
        return ServerUrls.rewrite(baseUrl);
    }

    public TalrorelServiceBuilder<T> baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean async() {
        return async;
    }

    public TalrorelServiceBuilder<T> async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * Created on first read, so callers get a map they can add to and never null.
     */
    public Map<String, String> headers() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

    public TalrorelServiceBuilder<T> addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
        return this;
    }

    /**
     * The first registration creates the AsyncHelper; later ones add to the same helper.
     */
    public TalrorelServiceBuilder<T> registerCallback(TalrorelCallback callback) {
        if (asyncHelper == null) {
            asyncHelper = new AsyncHelper();
        }
        asyncHelper.registerCallback(callback);
        return this;
    }

    public AsyncHelper asyncHelper() {
        // Sync mode may return null when no helper was set; async mode with no helper throws.
        if (!async || asyncHelper != null) {
            return asyncHelper;
        } else {
            throw new IllegalArgumentException("async mode is on, please register callbacks by TalrorelServiceBuilder.registerCallback(TalrorelCallback callback)");
        }
    }

    public TalrorelServiceBuilder<T> asyncHelper(AsyncHelper asyncHelper) {
        this.asyncHelper = asyncHelper;
        return this;
    }

    public TalrorelServiceBuilder<T> handler(TalrorelHttpHandler handler) {
        this.handler = handler;
        return this;
    }

    public TalrorelHttpHandler handler() {
        // Fails fast so a builder missing its HTTP handler is reported when the handler is first
        // read.
        if (handler == null) throw new IllegalArgumentException("please set a handler by TalrorelServiceBuilder.handler(TalrorelHttpHandler handler)");
        return handler;
    }

    public TalrorelServiceBuilder<T> responseClz(Class<?> responseClz) {
        this.responseClz = responseClz;
        return this;
    }

    public Class<?> responseClz() {
        return responseClz;
    }

    public TalrorelServiceBuilder<T> mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public String mediaType() {
        return mediaType;
    }

    public TalrorelServiceBuilder<T> responseType(JavaType javaType) {
        this.responseType = javaType;
        return this;
    }

    public JavaType responseType() {
        return responseType;
    }

    public T build() {
        ClassLoader loader = serviceClz.getClassLoader();
        // The proxy implements only serviceClz, loaded by that interface's class loader; the cast
        // to T is unchecked.
        return (T) Proxy.newProxyInstance(loader, new Class<?>[]{serviceClz}, new TalrorelInvocationHandler(this));
    }
}

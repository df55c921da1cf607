package com.e.a;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the download library's request (not served by any registry): the source Uri, headers, destination
 * file Uri, priority, retry policy, listener and a caller's tag, set fluently, and the id the manager gives it.
 */
public class c {

    /** Priorities: waiting requests of a higher one start first. */
    public enum a_2 {
        a, b, c
    }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    Uri destination;
    a_2 priority = a_2.b;
    com.e.a.a_2 retryPolicy = new com.e.a.a_2();
    f listener;
    boolean deleteOnFailure;
    volatile boolean cancelled;
    int id;
    private Object tag;

    public c(Uri uri) {
        this.uri = uri;
    }

    /** Attaches the caller's own object, given back by {@link #e()}. */
    public c a(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Adds a request header. */
    public c a(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Deletes the partly written destination file when the download fails. */
    public c i() {
        deleteOnFailure = true;
        return this;
    }

    public c a(a_2 priority) {
        this.priority = priority;
        return this;
    }

    public c a(com.e.a.a_2 retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** The destination, a file Uri. */
    public c a(Uri destination) {
        this.destination = destination;
        return this;
    }

    public c a(f listener) {
        this.listener = listener;
        return this;
    }

    /** The id the manager gave this request when it was enqueued. */
    public int b() {
        return id;
    }

    public Object e() {
        return tag;
    }
}

/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: only the members this
 * app calls. Requests are built and sent by OkHttp 3.
 */
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    /** A form post; without parameters its body is an empty form. */
    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    /**
     * okhttputils returns a separate PostStringBuilder here; in this stub one builder takes every
     * member, whatever the method.
     */
    public static RequestBuilder postString() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder put() {
        return new RequestBuilder("PUT");
    }
}

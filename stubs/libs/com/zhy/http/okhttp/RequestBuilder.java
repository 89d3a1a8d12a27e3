/*
 * Stand-in for okhttputils' request builders (com.zhy.http.okhttp), which no registry serves:
 * one builder for GET, form POST, string POST and PUT, with the members this app calls.
 */
package com.zhy.http.okhttp;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    private final String method;
    private final Request.Builder request = new Request.Builder();
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    private String content;
    private RequestBody body;

    RequestBuilder(String method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        request.url(url);
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public RequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestBuilder requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public RequestCall build() {
        if ("GET".equals(method)) {
            return new RequestCall(request.get().build());
        }
        RequestBody requestBody = body;
        if (requestBody == null) {
            // With neither a body nor content, every non-GET method gets an empty form here,
            // whereas okhttputils' string-post and PUT builders throw an IllegalArgumentException
            // when content is missing.
            requestBody = content != null ? RequestBody.create(mediaType, content) : new FormBody.Builder().build();
        }
        return new RequestCall(request.method(method, requestBody).build());
    }
}

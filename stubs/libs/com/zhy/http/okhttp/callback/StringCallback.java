/*
 * Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp), which no registry serves:
 * validateReponse runs first, on OkHttp's thread; onError and onResponse run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * okhttputils' Callback also has onBefore, onAfter and inProgress hooks, which this stub lacks and
 * never calls.
 */
public abstract class StringCallback {
    /** False turns the response into onError. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

/*
 * Adapts OkHttp's Callback so that subclasses get their results on the main thread: the body text
 * on a 2xx reply, otherwise the body or the exception message. Both callbacks copy what they need
 * on the OkHttp thread and post a single runnable through the main-looper handler.
 */
package com.example.ylc_gys.utils.call;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp 回调，结果在主线程交给 onOk / onError
 */
public abstract class ModeCallback implements Callback {
    private final Handler handler;

    public ModeCallback(Context context) {
        // The handler is tied to the main looper of the given context, so onOk and onError may
        // touch views.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The exception message can be null, so onError implementations must accept a null
                // argument.
                onError(e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The status and body are read on the OkHttp thread before posting, because string() does
        // blocking I/O and consumes the body, which can be read only once.
        final boolean ok = response.isSuccessful();
        final String body = response.body().string();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onOk(body);
                } else {
                    // A non-2xx reply hands its raw body to onError as the message, not a generic
                    // text.
                    onError(body);
                }
            }
        });
    }

    protected abstract void onOk(String entity);

    protected abstract void onError(String errorMessage);
}

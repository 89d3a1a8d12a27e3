/*
 * Sends each OkHttp logging interceptor line to Logcat at debug level under the HttpLogger tag.
 */
package com.example.ylc_gys.utils.HttpClientUtils;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("HttpLogger", message);
    }
}

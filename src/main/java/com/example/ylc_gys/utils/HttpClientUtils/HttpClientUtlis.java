/*
 * Builds OkHttp Call objects for JSON POST, PUT and GET requests and for multipart file uploads
 * against the server in Constant.IP. Each method reads the saved access token from preferences
 * under Constant.TOKEN and sends it as the Authorization header. It joins Constant.IP with the
 * given relative path and returns the Call without running it, so the caller must execute or
 * enqueue it. Every method creates its own OkHttpClient, so no client state is shared between
 * calls.
 */
package com.example.ylc_gys.utils.HttpClientUtils;

import android.content.Context;

import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientUtlis {
    /**
     * Behaves like postCall, except that it uses a plain OkHttpClient with no logging interceptor.
     */
    public static Call getPostDate(Context context, String strbody, String url){

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Map<String,String>map = new HashMap<>();
        map.put("Content-Type","application/json");
        // "bearer" is joined to the token with no space, so a saved token "abc" gives "bearerabc".
        // With no saved token the header value is just "bearer".
        map.put("Authorization","bearer" + SPFUtils.getSpf(context).getString(Constant.TOKEN,""));
        Headers headers = Headers.of(map);
        MediaType mediaType = MediaType.parse("application/json");
        // strbody is sent exactly as given, so the caller must pass ready-made JSON text.
        RequestBody body = RequestBody.create(mediaType, strbody);
        Request request = new Request.Builder()
                .url(Constant.IP+url)
                .headers(headers)
                .post(body)
                .build();
        return mOkHttpClient.newCall(request);
    }

    /**
     * 文件上传
     * @param path
     */
    public static Call multiUpFile(Context context, List<String> path){
        //创建okhttpClient对象
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger())
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        // The interceptor is set to level NONE, so it logs nothing.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .build();

        Map<String,String> headerMap = new HashMap<>();
        // OkHttp replaces this header with the multipart body's own content type, which carries
        // the boundary.
        headerMap.put("Content-Type","multipart/form-data");
        headerMap.put("Authorization","bearer" + SPFUtils.getSpf(context).getString(Constant.TOKEN,""));
        Headers headers = Headers.of(headerMap);

        //创建文件
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every path becomes its own part under the same field name "file", so three paths upload
        // three "file" parts. An empty list makes builder.build() throw IllegalStateException,
        // because a multipart body needs at least one part.
        for (String filePath : path) {
            // The file is only read when the request is sent, so a missing or unreadable path
            // fails at that point, not here.
            File file = new File(filePath);
            String mType = Util.getMimeType(file.getName());
            builder.addFormDataPart("file",file.getName(), RequestBody.create(MediaType.parse(mType), file));
        }

        RequestBody fileBody = builder.build();
        // The upload endpoint is fixed here and does not come from the caller.
        Request request = new Request.Builder()
                .url(Constant.IP+"/api/sys/file/upload")
                .headers(headers)
                .post(fileBody)
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Identical to postCall except that it sends the body with PUT.
     */
    public static Call putCall(Context context, String strbody, String url){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger())
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .build();

        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("Authorization","bearer" + SPFUtils.getSpf(context).getString(Constant.TOKEN,""));
        Headers headers = Headers.of(headerMap);

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, strbody);
        Request request = new Request.Builder()
                .url(Constant.IP+url)
                .headers(headers)
                .put(body)
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Used by ProHttpUtil for the password, link-man and account actions, and by HttpUtils
     * indirectly through getCall for GETs.
     */
    public static Call postCall(Context context, String strbody, String url){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger())
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .build();

        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("Authorization","bearer" + SPFUtils.getSpf(context).getString(Constant.TOKEN,""));
        Headers headers = Headers.of(headerMap);

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, strbody);
        Request request = new Request.Builder()
                .url(Constant.IP+url)
                .headers(headers)
                .post(body)
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * GET sends no body but still carries the JSON Content-Type header and the bearer token.
     */
    public static Call getCall(Context context, String url){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger())
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .build();

        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("Authorization","bearer" + SPFUtils.getSpf(context).getString(Constant.TOKEN,""));
        Headers headers = Headers.of(headerMap);
        Request request = new Request.Builder()
                .url(Constant.IP+url)
                .headers(headers)
                .get()
                .build();

        return mOkHttpClient.newCall(request);
    }


}

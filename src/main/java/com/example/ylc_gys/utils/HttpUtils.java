/*
 * Runs the login sequence. getToken posts the credentials to the token endpoint and saves the
 * token, company number and phone, then getUserInfo fetches the current user, stores its ids,
 * starts getLinkMan and opens MainActivity. The isSuccessful field is shared between callbacks:
 * validateReponse sets it before onResponse reads it. The context must be an Activity, because the
 * failure path and the screen transition cast it. setOkListener must be called before any failure,
 * since fail calls okListener.
 */
package com.example.ylc_gys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.bean.TokenInfo;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.fragment.bean.LinkManBean;
import com.example.ylc_gys.utils.HttpClientUtils.HttpClientUtlis;
import com.example.ylc_gys.utils.call.ModeCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {

    //Http请求成功后，通过isSuccessful来判断请求是否顺利进行。
    private boolean isSuccessful;
    /*
     * 登录请求
     * @param phone 输入的手机号
     * @param password 输入的密码
     * */
    public void getToken(final String phone, final String password, final String companyNo, final Context context, final String captcha){
        //参数需进行URL编码，避免特殊字符破坏查询串
        final String url = Constant.URL +
                "grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=" + Uri.encode(phone) + "&password=" + Uri.encode(password)+"&companyNo="+Uri.encode(companyNo)+"&captcha="+Uri.encode(captcha);
        // The request is asynchronous and the method returns at once. The outcome arrives only
        // through the callbacks below.
        OkHttpUtils
                .post()
                .url(Constant.IP + url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors end up here, and so do non-2xx responses rejected by
                        // validateReponse. Either way a fixed message is reported through
                        // okListener.
                        fail(context);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        // Records the HTTP status for onResponse, which runs after this check.
                        isSuccessful = response.isSuccessful();
                        return response.isSuccessful();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            // TextUtils.equals(null, value) is true only when errorCode is missing
                            // or null. A body with any errorCode shows its errorMessage instead.
                            if (TextUtils.equals(null, jsonObject.getString("errorCode"))){
                                if (isSuccessful){
                                    TokenInfo tokenInfo = JSON.parseObject(response, TokenInfo.class);
                                    // The company number and phone are saved before tokenInfo is
                                    // checked, so they are stored even when the token body cannot
                                    // be parsed.
                                    SPFUtils.putCompanyNo(context,companyNo);
                                    SPFUtils.putPhone(context,phone);
                                    if (tokenInfo!=null){
                                        SharedPreferences sp = SPFUtils.getSpf(context);
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putString(Constant.TOKEN,tokenInfo.getAccess_token());
                                        // commit writes synchronously. getLinkMan later reads this
                                        // token from preferences through HttpClientUtlis.getCall.
                                        edit.commit();
                                        getUserInfo(tokenInfo.getAccess_token(),context);
                                    }else {
                                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }else {
                                Toast.makeText(context, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // Any parse or runtime failure in handling the response, such as a
                            // non-JSON body, ends in the same generic toast.
                            e.printStackTrace();
                            Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Uses the token passed in rather than the copy in preferences.
     */
    private void getUserInfo(String token, final Context context) {
        OkHttpUtils
                .get()
                .url(Constant.IP + Constant.USER_URL)
                .addHeader("Content-Type","application/json; charset=utf-8")
                .addHeader("Authorization","bearer" + token)
                .build()
                .execute(new StringCallback() {
                    // Failures here are ignored, so the user stays on the login screen with no
                    // message.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        isSuccessful = response.isSuccessful();
                        return response.isSuccessful();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null parse result skips all storing and navigation.
                        UserInfo userInfo = JSON.parseObject(response, UserInfo.class);
                        if (userInfo != null){
                            SharedPreferences sp = SPFUtils.getSpf(context);
                            SharedPreferences.Editor edit = sp.edit();
                            // Values are written both through the SPFUtils helpers and directly
                            // under the keys userId, phone and companyId. The direct ones are
                            // saved only by the commit below.
                            SPFUtils.putCompanyId(context,userInfo.getCompanyId());
                            SPFUtils.putAdmin(context,userInfo.isAdmin());
                            SPFUtils.putId(context,userInfo.getId());
                            edit.putString("userId",userInfo.getId());
                            edit.putString("phone",userInfo.getPhone());
                            edit.putString("companyId",userInfo.getCompanyId());
                            edit.commit();
                            // The link-man lookup is asynchronous and not awaited, so MainActivity
                            // may open before its flag is stored.
                            getLinkMan(userInfo,context);

                            Class<?> aClass = null;
                            try {
                                // The class is looked up by name. A ClassNotFoundException is only
                                // printed, and the login screen stays open.
                                aClass = Class.forName("com.example.ylc_gys.ui.main.MainActivity");
                                Intent intent = new Intent(context, aClass);
                                context.startActivity(intent);
                                // Relies on the static LoginActivity.instance being set, and
                                // closes the login screen after starting the main one.
                                LoginActivity.instance.finish();
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 判断联系人
     * */
    private void getLinkMan(UserInfo userInfo,Context context) {
        // Authenticates with the token that getToken committed to preferences.
        Call call = HttpClientUtlis.getCall(context, Constant.LINKMAN_URL + userInfo.getId());
        call.enqueue(new ModeCallback(context) {
            @Override
            protected void onOk(String entity) {
                LinkManBean linkManBean = JSON.parseObject(entity, LinkManBean.class);
                if (linkManBean!=null){
                    if (linkManBean.getModel()!=null){
                        // The flag is true only when the bean, its model and the model's id are
                        // all non-null. A null at any of those levels stores false.
                        if (linkManBean.getModel().getId() == null){
                            SPFUtils.putLinkMan(context,false);
                        }else {
                            SPFUtils.putLinkMan(context,true);
                        }
                    }else {
                        SPFUtils.putLinkMan(context,false);
                    }
                }else {
                    SPFUtils.putLinkMan(context,false);
                }
            }

            // On error the stored link-man flag is left unchanged.
            @Override
            protected void onError(String errorMessage) {

            }
        });

    }

    /**
     * Must be set before a failed request, because both fail overloads call okListener without a
     * null check.
     */
    public void setOkListener(OkListener okListener)
    {
        this.okListener = okListener;
    }

    public interface OkListener
    {
        /**
         * error
         */
        void connectFail(String error);

        /**
         * loginSuccess
         */
        void login(String token);

        /**
         * loginFail
         */
        void loginFail();
    }

    private OkListener okListener;
    /**
     * Returns without posting anything when errorMsg is null or empty.
     */
    private void fail(final Context context,final String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg))
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    okListener.connectFail(errorMsg);
                }
            });

    }
    /**
     * Posts to the UI thread so the listener runs on the main thread. It needs an Activity context
     * for the cast.
     */
    private void fail(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                okListener.connectFail("该地址错误或无法连接，请重试！");
            }
        });
    }
}

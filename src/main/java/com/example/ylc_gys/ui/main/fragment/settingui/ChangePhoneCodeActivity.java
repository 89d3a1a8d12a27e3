/*
 * Changes the signed-in user's phone number in two steps: get an SMS code for the new number, then
 * submit it. Tapping the send-code row checks the number, locks the row and opens a full-screen
 * dialog whose WebView runs a sliding captcha. The page reports back through testJsInterface, and
 * on success getCode posts the captcha key and starts a 60-second countdown. submit sends the code
 * with fields from the UserInfo passed in the launching intent. On success it opens the login
 * screen and closes both this screen and the main one.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.fragment.bean.ChangePhoneBean;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.Util;
import com.example.ylc_gys.utils.WebViewUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 类描述：输入新手机号码
 */
public class ChangePhoneCodeActivity extends BaseToolBarActivity implements  View.OnClickListener {
    /**
     * Read from the "userInfo" extra in initData, which reads its phone at once, so the screen
     * cannot start without it. submit later reads its username, id and phone.
     */
    UserInfo mUserInfo;
    private EditText edit_new_phone;
    private EditText edit_verification_code;
    private TextView tv_old_phone;
    private TextView tv_reset_code;
    /**
     * Rebuilt on each setDialog call; the JavaScript callbacks and the cancel listener act on
     * whichever instance was built last.
     */
    private Dialog mCameraDialog;
    private Button btn_reset_submit;
    private boolean isShow;
    /**
     * Written in validateReponse from the HTTP status and read in onResponse, so the countdown
     * starts only when the response was 2xx and also reported errorCode "0".
     */
    private boolean isSuccessful;
    private boolean isSuccessfulChange;
    /**
     * Kept so onDestroy can cancel the countdown before its ticks touch the views of a destroyed
     * screen.
     */
    private CountDownTimer timer;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_phone_code;
    }
    @Override
    protected void initView() {
        setTopTitle("更换手机号码");
    }
    @Override
    protected void initData() {
        //获取参数
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        //新手机号码
        edit_new_phone = findViewById(R.id.edit_new_phone);
        //验证码输入框
        edit_verification_code = findViewById(R.id.edit_verification_code);
        //旧手机号码
        tv_old_phone = findViewById(R.id.tv_old_phone);
        //发送验证码
        tv_reset_code = findViewById(R.id.tv_reset_code);
        //提交按钮
        btn_reset_submit = findViewById(R.id.btn_reset_submit);
        //监听接口
        tv_reset_code.setOnClickListener(this);
        btn_reset_submit.setOnClickListener(this);

        //旧手机号码
        tv_old_phone.setText(mUserInfo.getPhone());

    }

    //监听接口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交
            case R.id.btn_reset_submit:
                submit();
                break;

            // Empty input and malformed input get different toasts. Only a number accepted by
            // Util.isMobileNO locks the row and opens the captcha dialog, so repeated taps cannot
            // stack dialogs. The row is unlocked again by the dialog's cancel listener, the
            // JavaScript callbacks or a failed code request.
            case R.id.tv_reset_code:
                String phone= edit_new_phone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    if (Util.isMobileNO(phone)) {
                        //防止重复点击
                        tv_reset_code.setClickable(false);
                        setDialog();
                    }else
                    {
                        Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(mContext, "请先输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //请求提交数据
    private void submit() {
        // Checks run in order: new number present, code present, code at least six characters. The
        // first failure shows its toast and nothing is sent; only codes shorter than six
        // characters are rejected by length.
        String newPhone = edit_new_phone.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            String verificationCode = edit_verification_code.getText().toString().trim();
            if (TextUtils.isEmpty(verificationCode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (verificationCode.length() < 6) {
                Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            } else {

                //请求参数
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("verificationCode", verificationCode);
                    jsonObject.put("username", mUserInfo.getUsername());
                    jsonObject.put("userId", mUserInfo.getId());
                    jsonObject.put("oldPhone", mUserInfo.getPhone());
                    jsonObject.put("newPhone", newPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Gson writes the fastjson JSONObject, which is a Map, as a plain JSON object
                // holding the five fields above.
                String json = new Gson().toJson(jsonObject);

                // ProHttpUtil builds the request from this body and the change-phone endpoint.
                // enqueue runs it off the main thread, so both callbacks hop back with
                // runOnUiThread before showing toasts or starting screens.
                Call call = ProHttpUtil.queryConsultation(this, json, Constant.CHANGEPHONE_URL);
                //定义回调
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the OkHttp worker thread, and only the
                        // resulting string is handed to the UI thread for parsing.
                        final String string = response.body().string();

                        //切换主线程Toast
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChangePhoneBean changePhoneBean = null;
                                try {
                                    changePhoneBean = JSON.parseObject(string, ChangePhoneBean.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Three outcomes: an unparseable body leaves the bean null and
                                // shows the generic failure toast, isSuccess true goes to login,
                                // and anything else shows the server's errorMessage.
                                if (changePhoneBean == null) {
                                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                                } else if (changePhoneBean.isSuccess()) {
                                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();

                                    //启动
                                    Intent intent = new Intent(ChangePhoneCodeActivity.this, LoginActivity.class);
                                    // Success forces a fresh login: the login screen is started,
                                    // then this screen and the instance held in
                                    // MainActivity.maininstance are finished.
                                    startActivity(intent);
                                    finish();
                                    MainActivity.maininstance.finish();
                                } else {
                                    Toast.makeText(mContext, changePhoneBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 自定义Dialog
     */
    private void setDialog() {
        // Each call builds a new dialog and WebView; the page loaded here drives the rest of the
        // flow through the testInterface bridge.
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_webview_layout, null);
        //初始化视图
        WebView webview = root.findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();

        webview.setBackgroundColor(Color.TRANSPARENT);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // The window is centred at offset 0,0 and sized to the full display width and height, so
        // the captcha page covers the screen over a transparent WebView background.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = getResources().getDisplayMetrics().heightPixels;// 高度
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        //隐藏滚动条
        webview.setVerticalScrollBarEnabled(false);
        //初始化WEBVIEW视图
        WebViewUtils.getInstance().initViewSettings(webSettings);
        //调用交互接口
        WebViewUtils.getInstance().setWebViewClient(webview, this, null);
        // The page calls captchaClose, setVisibility or captchaSuccess on the object registered
        // under the name testInterface, so that name has to match the one the page script uses.
        webview.addJavascriptInterface(new testJsInterface(), "testInterface");
        //加载相关地址
        webview.loadUrl(Constant.IP + "/index#/slidingCaptcha");
        // Set before show(). The testJsInterface callbacks and the back key clear it when the
        // dialog closes.
        isShow = true;
        // Cancelling, for example with the back key, goes through this listener instead of the
        // JavaScript callbacks, so it must also unlock the send row or the row would stay locked.
        mCameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShow = false;
                tv_reset_code.setClickable(true);
            }
        });
        mCameraDialog.show();
    }

    /**
     * 获取验证码
     *
     * @param key 验证码
     */
    private void getCode(String key) {
        //验证码参数
        JSONObject jsonObject = new JSONObject();
        try {
            // The number is read again from the input at send time rather than reused from the
            // check made when the dialog opened. useType is fixed for this flow, and captcha
            // carries the key the page returned.
            jsonObject.put("mobilePhone", edit_new_phone.getText().toString().trim());
            jsonObject.put("useType", "ANDROID_CHANG_PHONE");
            jsonObject.put("captcha", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = new Gson().toJson(jsonObject);

        OkHttpUtils.postString()
                .url(Constant.IP + Constant.PHONECAPTCHA_URL)
                .mediaType(MediaType.parse("application/json"))
                .content(json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //防止收不到验证码情况
                        Toast.makeText(ChangePhoneCodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        // Unlocking on error lets the user request a code again without leaving
                        // the screen.
                        tv_reset_code.setClickable(true);

                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        // Runs before onResponse and stores the HTTP outcome in isSuccessful for
                        // it to read.
                        isSuccessful = response.isSuccessful();
                        return response.isSuccessful();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //解析后台返回是否获取验证码成功
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // Example: errorCode "0" with a 2xx status starts the countdown. Any other
                        // code shows errorMessage and leaves the row unlocked, as captchaSuccess
                        // left it.
                        if (TextUtils.equals("0", jsonObject.getString("errorCode"))) {
                            if (isSuccessful) {
                                // The row is made clickable here and then locked again by the
                                // countdown's ticks.
                                tv_reset_code.setClickable(true);
                                doCountDown();
                            }

                        } else {
                            Toast.makeText(ChangePhoneCodeActivity.this, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void doCountDown() {
        //验证码发送后的倒计时
        timer = new CountDownTimer(60000, 1000) {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick relocks the row, overriding the setClickable(true) made just before
                // the timer started.
                tv_reset_code.setClickable(false);

                tv_reset_code.setText((int) millisUntilFinished / 1000 + "秒");
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                tv_reset_code.setText("发送验证码");
                // After a successful send, only this callback unlocks the row, so no new code can
                // be requested from it until the minute has passed.
                tv_reset_code.setClickable(true);

            }
        }.start();
    }

    /**
     * The WebView calls bridge methods on a background thread, so each one posts its work with
     * runOnUiThread before touching the dialog or views. captchaClose and setVisibility do the
     * same thing: close the dialog, clear isShow and unlock the send row.
     */
    class testJsInterface {
        //关闭滑动验证
        @JavascriptInterface
        public void captchaClose() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    isShow = false;
                    tv_reset_code.setClickable(true);
                }
            });

        }

        //返回上一级页面
        @JavascriptInterface
        public void setVisibility() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    isShow = false;
                    tv_reset_code.setClickable(true);
                }
            });
        }

        //滑动验证成功接口
        @JavascriptInterface
        public void captchaSuccess(String key) {
            // On success the dialog is closed first and the key is then passed to getCode. The row
            // is unlocked here and relocked only if the countdown starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    isShow = false;
                    tv_reset_code.setClickable(true);
                    //取消Dialog后获取验证码
                    getCode(key);

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, which leaves the screen, disables the send button and sets isShow; other keys
        // leave it as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isShow = true;
            //防止重复点击
            tv_reset_code.setClickable(false);
        }
        // Passing the event on to super keeps the default key handling, including leaving the
        // screen on back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // timer stays null when no code was ever sent, hence the check.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}

/*
 * Runs the forgot-password screen, which resets a password in two steps. Tapping the code label
 * checks the phone number and opens a full-screen WebView dialog with a slider captcha. The page
 * calls back through a JavaScript bridge; on success, getCode posts the phone and captcha result
 * to request an SMS code and starts a 60-second countdown on the label. submit then checks every
 * field in a fixed order and posts the reset, closing the screen on success. The two flags are set
 * in validateReponse, which runs before onResponse reads them.
 */
package com.example.ylc_gys.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.Util;
import com.example.ylc_gys.utils.WebViewUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Acts as the click listener for both the code label and the submit button; onClick tells them
 * apart by view id.
 */
public class ResetPwdActivity extends BaseToolBarActivity implements View.OnClickListener {

    private LinearLayout ll_layout;
    private EditText edit_reset_enterprisecode,edit_reset_phone,edit_reset_code,edit_reset_pwd,edit_reset_qrpwd;
    private Button btn_reset_submit;
    private TextView tv_reset_code;
    /**
     * Dialog that hosts the captcha WebView. setDialog builds a new one each time, and the bridge
     * callbacks and the cancel listener dismiss it.
     */
    private Dialog mCameraDialog;
    /**
     * HTTP success of the latest code request, written in validateReponse and read in onResponse
     * of the same call.
     */
    private boolean isSuccessful;
    /**
     * HTTP success of the latest reset request, used the same way as isSuccessful.
     */
    private boolean isSuccessfulReset;
    /**
     * Stays null until a code has been sent; onDestroy cancels it if it exists.
     */
    private CountDownTimer timer;

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initView() {
        setTopTitle("忘记密码");
    }

    @Override
    protected void initData() {
        ll_layout = findViewById(R.id.ll_layout);
        edit_reset_enterprisecode = findViewById(R.id.edit_reset_enterprisecode);
        edit_reset_phone = findViewById(R.id.edit_reset_phone);
        edit_reset_code = findViewById(R.id.edit_reset_code);
        edit_reset_pwd = findViewById(R.id.edit_reset_pwd);
        edit_reset_qrpwd = findViewById(R.id.edit_reset_qrpwd);
        btn_reset_submit = findViewById(R.id.btn_reset_submit);
        tv_reset_code = findViewById(R.id.tv_reset_code);
        tv_reset_code.setOnClickListener(this);
        btn_reset_submit.setOnClickListener(this);
        // Tapping the empty background of the form hides the soft keyboard.
        ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_reset_code:
                String phone = edit_reset_phone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)){
                    if (Util.isMobileNO(phone)){
                        // Disabling the label before the dialog opens stops a second tap from
                        // stacking another captcha dialog. The cancel listener or a bridge
                        // callback makes it clickable again.
                        tv_reset_code.setClickable(false);
                        setDialog();
                    } else {
                        Toast.makeText(mContext,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext,"请先输入手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_reset_submit:
                submit();
                break;
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure with a toast, so nothing is sent
     * until all pass. Only minimum lengths are enforced: the enterprise code "12345" (5
     * characters) is rejected, while a 7-character code passes.
     */
    private void submit() {
        String enterprisecode = edit_reset_enterprisecode.getText().toString().trim();
        if (TextUtils.isEmpty(enterprisecode)){
            Toast.makeText(this,"请输入企业编号",Toast.LENGTH_SHORT).show();
        } else if (enterprisecode.length()<6){
            Toast.makeText(this,"请输入6位企业编号",Toast.LENGTH_SHORT).show();
        } else {
            String phone = edit_reset_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)){
                Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
            } else if (!Util.isMobileNO(phone)){
                Toast.makeText(mContext,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            } else {
                String code = edit_reset_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                } else if (code.length()<6){
                    Toast.makeText(this,"请输入6位验证码",Toast.LENGTH_SHORT).show();
                } else {
                    String pwd = edit_reset_pwd.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)){
                        Toast.makeText(this,"请设置登录密码",Toast.LENGTH_SHORT).show();
                    } else if (pwd.length()<8){
                        Toast.makeText(this,"请设置8位登录密码",Toast.LENGTH_SHORT).show();
                    } else {
                        String qrpwd = edit_reset_qrpwd.getText().toString().trim();
                        if (TextUtils.isEmpty(qrpwd)){
                            Toast.makeText(this,"请再次输入登录密码",Toast.LENGTH_SHORT).show();
                        } else if (!qrpwd.equals(pwd)){
                            Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                        } else {
                            // These keys are the field names of the reset request body, and both
                            // password copies are sent.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("companyNo",enterprisecode);
                                jsonObject.put("username",phone);
                                jsonObject.put("verificationCode",code);
                                jsonObject.put("newPassword",pwd);
                                jsonObject.put("confirmPassword",qrpwd);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            String json = gson.toJson(jsonObject);
                            OkHttpUtils.postString()
                                    .url(Constant.IP+Constant.RESET_URL)
                                    .mediaType(MediaType.parse("application/json"))
                                    .content(json)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(ResetPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public boolean validateReponse(Response response, int id) {
                                            // Records the HTTP status; returning false sends the
                                            // call to onError instead of onResponse.
                                            isSuccessfulReset = response.isSuccessful();
                                            return response.isSuccessful();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            JSONObject jsonObject = JSONObject.parseObject(response);
                                            // A reset counts as done only when the body's
                                            // errorCode is "0" and the HTTP status was a success.
                                            // Any other errorCode shows the server's errorMessage
                                            // and keeps the screen open.
                                            if (TextUtils.equals("0",jsonObject.getString("errorCode"))){
                                                if (isSuccessfulReset){
                                                    Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            } else {
                                                Toast.makeText(ResetPwdActivity.this,
                                                        jsonObject.getString("errorMessage"),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the captcha dialog. Its WebView loads the sliding-captcha page from the server and
     * reports back only through the "testInterface" bridge.
     */
    private void setDialog() {
        //创建使用的dialog，style为底部弹出的样式
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        //创建dialog的视图
        LinearLayout root = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_webview_layout, null);
        WebView webview = root.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        //将Linearlayout添加进去
        mCameraDialog.setContentView(root);
        //得到当前窗口
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //得到窗口参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置位置
        lp.x = 0;
        lp.y = 0;
        //设置宽度
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //设置高度
        lp.height = getResources().getDisplayMetrics().heightPixels;
        //透明度
        lp.alpha = 9f;
        //将属性添加进window
        dialogWindow.setAttributes(lp);

        webview.setVerticalScrollBarEnabled(false);
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setWebViewClient(webview, ResetPwdActivity.this, null);
        // The page must call this exact name; only methods marked @JavascriptInterface on
        // testJsInterface can be reached from it.
        webview.addJavascriptInterface(new testJsInterface(), "testInterface");
        webview.loadUrl(Constant.IP+"/index#/slidingCaptcha");
        // Back or an outside touch cancels without any bridge callback, so the label is made
        // clickable here to allow another try.
        mCameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_reset_code.setClickable(true);
            }
        });
        mCameraDialog.show();
    }

    /**
     * Requests the SMS code, sending key (the result string from captchaSuccess) with the phone.
     * The phone is read from the field again at this point, so an edit made during the captcha is
     * what gets sent.
     */
    private void getCode(String key) {
        String phone = edit_reset_phone.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilePhone", phone);
            jsonObject.put("useType", "ANDROID_FORGET_PWD");
            jsonObject.put("captcha", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(jsonObject);
        OkHttpUtils.postString()
                .url(Constant.IP+Constant.PHONECAPTCHA_URL)
                .mediaType(MediaType.parse("application/json"))
                .content(json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ResetPwdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        // A network or HTTP failure makes the label clickable again so the user
                        // can retry straight away.
                        tv_reset_code.setClickable(true);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        isSuccessful = response.isSuccessful();
                        return response.isSuccessful();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (TextUtils.equals("0",jsonObject.getString("errorCode"))){
                            // The code was sent. The label is re-enabled here, but the countdown's
                            // onTick disables it again on every tick until it finishes.
                            if (isSuccessful){
                                tv_reset_code.setClickable(true);
                                doCountDown();
                            }
                        } else {
                            Toast.makeText(ResetPwdActivity.this, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void doCountDown() {
        // Runs 60000 ms in 1000 ms steps. Each tick shows the remaining whole seconds; for
        // example, 59800 ms left shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_reset_code.setClickable(false);
                tv_reset_code.setText((int) millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label text is restored and a new code can be
                // requested.
                tv_reset_code.setText("发送验证码");
                tv_reset_code.setClickable(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the label after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * WebView calls these methods on a background thread, so each one posts its work to the UI
     * thread before touching the dialog or the label.
     */
    class testJsInterface {
        @JavascriptInterface
        public void captchaClose() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_reset_code.setClickable(true);
                }
            });

        }

        @JavascriptInterface
        public void setVisibility() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_reset_code.setClickable(true);
                }
            });

        }

        @JavascriptInterface
        public void captchaSuccess(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_reset_code.setClickable(true);
                    // The dialog is already closed and the label re-enabled; getCode then sends
                    // the captcha result to request the SMS code.
                    getCode(params);
                }
            });
        }
    }
}

/*
 * Lets a user register a company account from one screen. Tapping the get-code label checks the
 * phone number and opens a full-screen dialog whose WebView hosts a sliding captcha page. The page
 * calls back through a JavaScript bridge, and a success key triggers an SMS-code request; when
 * that request is accepted, a 60-second resend countdown runs on the same label. Tapping register
 * checks the agreement box and then each field in turn, posts the form as JSON, and closes the
 * screen when the server answers with error code "0". The phone field, the isSuccessful flag and
 * the dialog reference are shared between these steps, so the code request uses the number
 * captured at the last get-code tap.
 */
package com.example.ylc_gys.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.main.fragment.bean.CompanyBean2;
import com.example.ylc_gys.ui.main.fragment.settingui.SecretAgreementActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ServiceAgreementActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.Util;
import com.example.ylc_gys.utils.WebViewUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/*
* 注册页面
* */
public class RegisterActivity extends BaseToolBarActivity implements View.OnClickListener {
    private Button btn_register;
    private CheckBox checkBox;
    private EditText edit_register_name, edit_register_phone, edit_register_code, edit_register_pwd, edit_register_qrpwd;
    private TextView tv_register_getcode, login_tv_agreement, login_tv_service_agreement;
    private RelativeLayout rl_layout;
    /**
     * Both the code request and the registration request write this in validateReponse, and each
     * reads it back in its own onResponse, so it holds the status of whichever response was
     * checked last.
     */
    private boolean isSuccessful;
    /**
     * Captured when get-code is tapped; getCode sends this value rather than the current field
     * text, while submit reads its own local copy at submit time.
     */
    private String phone;
    /**
     * Replaced on each setDialog call; the bridge callbacks dismiss whichever dialog this points
     * to at that moment.
     */
    private Dialog mCameraDialog;
    /**
     * Kept so onDestroy can cancel a running countdown; it stays null until a code request
     * succeeds.
     */
    private CountDownTimer timer;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setTopTitle("注册");
    }

    @Override
    protected void initData() {
        /* R.id.rl_layout 为界面最下官父控件 目的使点击空余处 关闭点击键盘*/
        rl_layout = findViewById(R.id.rl_layout);
        edit_register_name = findViewById(R.id.edit_register_name);
        edit_register_phone = findViewById(R.id.edit_register_phone);
        edit_register_code = findViewById(R.id.edit_register_code);
        edit_register_pwd = findViewById(R.id.edit_register_pwd);
        edit_register_qrpwd = findViewById(R.id.edit_register_qrpwd);
        tv_register_getcode = findViewById(R.id.tv_register_getcode);
        login_tv_agreement = findViewById(R.id.login_tv_agreement);
        login_tv_service_agreement = findViewById(R.id.login_tv_service_agreement);
        checkBox = findViewById(R.id.cb_agreen);

        btn_register = findViewById(R.id.btn_register);

        login_tv_service_agreement.setOnClickListener(this);
        tv_register_getcode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        login_tv_agreement.setOnClickListener(this);
        // Mirrors the checkbox into isAgreen, which submit checks before any field.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreen = isChecked;
            }
        });

        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two agreement links open their own screens, register runs submit, and the get-code
        // label starts the captcha flow.
        switch (v.getId()) {
            case R.id.btn_register:
                submit();
                break;
            case R.id.login_tv_agreement:
                Intent agreementServiceIntent = new Intent(this, SecretAgreementActivity.class);
                startActivity(agreementServiceIntent);
                break;
            case R.id.login_tv_service_agreement:
                Intent agreementIntent = new Intent(this, ServiceAgreementActivity.class);
                startActivity(agreementIntent);
                break;
            case R.id.tv_register_getcode:
                /**
                 * 获取验证码
                 * */
                hideSoftKeyboard(); // 关闭键盘
                // Stored in the field so that getCode, which runs later from the captcha callback,
                // sends the number validated here.
                phone = edit_register_phone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    if (Util.isMobileNO(phone)) {
                        // Disabled while the captcha dialog is open so a second tap cannot stack
                        // another dialog; closing the dialog in any way and getCode's onError turn
                        // it back on.
                        tv_register_getcode.setClickable(false);
                        setDialog();
                    } else {
                        Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请先输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 弹出滑动验证对话框
     */
    private void setDialog() {
        // A new dialog is built on each call, hosting a WebView that loads the captcha page from
        // the server base address.
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview_layout, null);
        WebView webview = root.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        mCameraDialog.setContentView(root);
        webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Width and height are taken from the display metrics, so the dialog window covers the
        // whole screen.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = getResources().getDisplayMetrics().heightPixels;
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setWebViewClient(webview, this, null);
        // The page reaches the bridge methods under the name testInterface, so this name must
        // match what the page script calls.
        webview.addJavascriptInterface(new testJsInterface(), "testInterface");
        webview.loadUrl(Constant.IP + "/index#/slidingCaptcha");
        // Cancelling the dialog, for example with the back key, only re-enables the label; no code
        // is requested.
        mCameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_register_getcode.setClickable(true);
            }
        });
        mCameraDialog.show();
    }

    /**
     * Methods marked with JavascriptInterface are called on a WebView background thread, not the
     * UI thread, so each one posts its dialog and view changes through runOnUiThread.
     */
    class testJsInterface {
        /**
         * 关闭滑动验证
         */
        @JavascriptInterface
        public void captchaClose() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_register_getcode.setClickable(true);
                }
            });

        }

        /**
         * H5请求关闭对话框
         */
        @JavascriptInterface
        public void setVisibility() {
            // Same effect as captchaClose: dismisses the dialog and re-enables the label without
            // requesting a code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_register_getcode.setClickable(true);
                }
            });
        }

        /**
         * WebView滑动验证成功后返回的验证码的key
         */
        @JavascriptInterface
        public void captchaSuccess(String key) {
            // Receives the key from a passed captcha; the dialog is closed first, then getCode
            // sends the key together with the stored phone number.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    tv_register_getcode.setClickable(true);
                    getCode(key);
                }
            });
        }
    }

    /**
     * 发送验证码到手机短信上
     */
    private void getCode(String key) {
        // The request carries the captured phone, a fixed use type and the captcha key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilePhone", phone);
            jsonObject.put("useType", "ANDROID_REGISTER");
            jsonObject.put("captcha", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gson writes the map-backed JSONObject out as a plain JSON object for the request body;
        // the same step is used in submit.
        String json = new Gson().toJson(jsonObject);
        OkHttpUtils.postString()
                .url(Constant.IP + Constant.PHONECAPTCHA_URL)
                .mediaType(MediaType.parse("application/json"))
                .content(json)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                tv_register_getcode.setClickable(true);
            }

            @Override
            public boolean validateReponse(Response response, int id) {
                // Records the HTTP status for onResponse; when this returns false the library
                // reports the call through onError instead.
                isSuccessful = response.isSuccessful();
                return response.isSuccessful();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                // A non-zero errorCode shows the server's errorMessage and starts no countdown.
                if (TextUtils.equals("0", jsonObject.getString("errorCode"))) {
                    if (isSuccessful) {
                        tv_register_getcode.setClickable(true);
                        // The countdown's first tick disables the label again, so re-enabling it
                        // here only lasts until that tick.
                        doCountDown();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取验证码倒计时60秒
     */
    private void doCountDown() {
        //创建并启动倒计时
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_register_getcode.setClickable(false);
                // The cast binds before the division: 45210 ms becomes 45210 / 1000 = 45, shown as
                // 45秒. Each tick also disables the label again.
                tv_register_getcode.setText((int) millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // After the full 60 seconds the label turns back into a send button that can be
                // tapped again.
                tv_register_getcode.setText("发送验证码");
                tv_register_getcode.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 是否同意协议
     */
    boolean isAgreen = false;

    /**
     * 注册
     */
    private void submit() {
        /**
         * 是否同意协议
         */
        if (!isAgreen) {
            // The checks run in screen order and stop at the first failure with a single toast, so
            // the user sees one problem at a time and no request is built until all of them pass.
            Toast.makeText(this, "请您同意《云企购服务协议》与《云企购隐私协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = edit_register_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = edit_register_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!Util.isMobileNO(phone)) {
            Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = edit_register_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        } else if (code.length() < 6) {
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = edit_register_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请设置登录密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (pwd.length() < 8) {
            Toast.makeText(this, "请设置8位登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String qrpwd = edit_register_qrpwd.getText().toString().trim();
        if (TextUtils.isEmpty(qrpwd)) {
            Toast.makeText(this, "请再次输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both entries were trimmed above, so spaces around either one do not cause a mismatch.
        if (!qrpwd.equals(pwd)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both password entries are sent, and registerType is fixed to mark the request as coming
        // from Android.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyName", name);
            jsonObject.put("mobilePhone", phone);
            jsonObject.put("verificationCode", code);
            jsonObject.put("registerType", "ANDROID");
            jsonObject.put("password", pwd);
            jsonObject.put("confirmPassword", qrpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = new Gson().toJson(jsonObject);
        OkHttpUtils.postString()
                .url(Constant.IP + Constant.REGISTER_URL)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        isSuccessful = response.isSuccessful();
                        return response.isSuccessful();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        CompanyBean2 modelBean = JSON.parseObject(s, CompanyBean2.class);
                        // A body that parses to null is dropped silently, with no toast shown.
                        if (modelBean == null) {
                            return;
                        }
                        try {
                            // The screen closes only when errorCode is "0" and the HTTP status was
                            // successful; any other code shows the server's errorMessage and
                            // leaves the form filled in for another try.
                            if (TextUtils.equals("0", modelBean.getErrorCode())) {
                                if (isSuccessful) {
                                    Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, modelBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}

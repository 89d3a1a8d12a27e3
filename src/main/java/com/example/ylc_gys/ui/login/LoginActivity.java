/*
 * Runs the login screen. It restores the saved enterprise code and phone, checks the form and the
 * agreement box, then shows a full-screen WebView dialog with a sliding captcha. A token is
 * requested only when the page reports success. A login tap flows submit → setDialog → page →
 * testJsInterface.captchaSuccess → HttpUtils.getToken, with this activity as the OkListener. The
 * code, phone and password fields are captured in submit and read later from that callback, so
 * submit must run before the captcha finishes. submit may also rewrite the global Constant.IP, and
 * setDialog builds the captcha URL from it, so the dialog is built only after that rewrite.
 */
package com.example.ylc_gys.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.SecretAgreementActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ServiceAgreementActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.HttpUtils;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.WebViewUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener,HttpUtils.OkListener {

    private EditText et_enterprise_code;
    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;
    private LinearLayout ll_layout;
    /**
     * Static copy of the server address, set again from Constant.IP in submit just before each
     * captcha is shown.
     */
    public  static String IP =Constant.IP;
    private Button btn_register_account;
    private TextView btn_reset_pwd;
    /**
     * These three are filled by submit and read later by captchaSuccess on another callback, so
     * they must hold the trimmed form values from the latest login tap.
     */
    private String code;
    private String phone;
    private String password;
    private ToggleButton tb_show_pwd;
    private boolean isError = true;
    /**
     * A new dialog is built on every successful submit; the WebView error listener and each
     * JavaScript callback dismiss it.
     */
    private Dialog mCameraDialog;
    /**
     * Mirrors the agreement checkbox; starts false, so the user must tick the box before submit
     * goes past validation.
     */
    boolean isAgreen = false;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private TextView login_tv_agreement, login_tv_service_agreement;
    /**
     * Points at the most recently created login activity; set in onCreate and not cleared anywhere
     * in this class.
     */
    public static LoginActivity instance = null;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Assigned before the layout work so the static reference is available as soon as creation
        // starts.
        instance = this;
        fullScreen(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation, so the flag is reset
        // each time this screen is shown again.
        Constant.IS_SHOW_DIALOG = false;//关闭token检测
    }

    /**
     * On Lollipop and later the layout extends under a transparent status bar; on KitKat only a
     * translucent status flag is added; below KitKat nothing changes.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    private void initView(){
        ll_layout = findViewById(R.id.ll_layout);
        et_enterprise_code = findViewById(R.id.et_enterprise_code);
        et_phone =  findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_reset_pwd = findViewById(R.id.btn_reset_pwd);
        btn_register_account = findViewById(R.id.btn_register_account);
        login_tv_agreement = findViewById(R.id.login_tv_agreement);
        login_tv_service_agreement = findViewById(R.id.login_tv_service_agreement);
        checkBox = findViewById(R.id.cb_agreen);
        tb_show_pwd=findViewById(R.id.tb_show_pwd);

        // Prefills the fields with values kept in shared preferences, so a returning user only has
        // to type the password.
        et_enterprise_code.setText(SPFUtils.getCompanyNo(this));
        et_phone.setText(SPFUtils.getPhone(this));

        btn_login.setOnClickListener(this);
        btn_register_account.setOnClickListener(this);
        btn_reset_pwd.setOnClickListener(this);
        login_tv_agreement.setOnClickListener(this);
        login_tv_service_agreement.setOnClickListener(this);

        // Checked shows the password as plain text; unchecked masks it again.
        tb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    //显示密码
                }else{
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());    //隐藏密码
                }
            }
        });
        // The checkbox only updates isAgreen; submit reads that flag and never reads the view
        // itself.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreen = isChecked;
            }
        });
        // A tap on the background container hides the soft keyboard, using the helper inherited
        // from BaseActivity.
        ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
    }

    /**
     * Back ends the whole process with System.exit(0) instead of finishing the activity, and
     * returns true so the default back handling never runs; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                System.exit(0);
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                submit();
                break;
            case R.id.btn_register_account:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.btn_reset_pwd:
                Intent resetIntent = new Intent(this, ResetPwdActivity.class);
                startActivity(resetIntent);
                break;
            case R.id.login_tv_agreement:
                Intent agreementServiceIntent = new Intent(this, SecretAgreementActivity.class);
                startActivity(agreementServiceIntent);
                break;
            case R.id.login_tv_service_agreement:
                Intent agreementIntent = new Intent(this, ServiceAgreementActivity.class);
                startActivity(agreementIntent);
                break;
        }
    }


    /**
     * Fields are trimmed and checked in order: code, phone, password, agreement. The first failing
     * check shows a toast and stops, so only one message appears per tap.
     */
    private void submit() {
        // 验证表单数据
        code = et_enterprise_code.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入企业编号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!isAgreen) {
            Toast.makeText(this, "请您同意《云企购服务协议》与《云企购隐私协议》", Toast.LENGTH_SHORT).show();
        } else {
                // A 12-character phone carries a leading server key. For "912345678901", key "9"
                // selects an entry from Constant.getIP(), and phone becomes "12345678901". An
                // 11-character phone keeps the current server.
                if (phone.length()==12){
                    Constant.ACTIVE_IP = phone.substring(0,1).trim();
                    String mapIP = Constant.getIP().get(Constant.ACTIVE_IP).getDevelopIp();
                    // If the chosen entry has an empty address, the current Constant.IP is kept,
                    // so Constant.IP is never set to an empty string here.
                    if (TextUtils.isEmpty(mapIP)){
                        mapIP = Constant.IP;
                    }
                    // Constant.IP is global, so the new address stays in effect for the rest of
                    // the process, including later logins.
                    Constant.IP = mapIP ;
                    phone = phone.substring(1);
                }
                IP = Constant.IP;//登陆处为IP赋值
                // setDialog must follow the IP update above, because it builds the captcha URL
                // from Constant.IP.
                setDialog();
                mCameraDialog.show();
        }

    }


    @Override
    public void login(String phone) {

    }

    /**
     * Shows the failure message centred on screen instead of at the default toast position.
     */
    @Override
    public void connectFail(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void loginFail() {

    }

    /**
     * Builds the captcha dialog sized to the full display width and height, with a transparent
     * WebView so only the page content shows. The page loaded is Constant.IP plus the
     * slidingCaptcha route.
     */
    private void setDialog() {
        mCameraDialog = new Dialog(LoginActivity.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_webview_layout, null);
        WebView webview = root.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        //设置WebView背景透明
        webview.setBackgroundColor(Color.TRANSPARENT);
        //将布局文件设置给dialog
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        //获得窗体对象
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;// 宽度
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = getResources().getDisplayMetrics().heightPixels;// 高度
        lp.alpha = 9.0f; // 透明度

        // 设置窗口大小
        dialogWindow.setAttributes(lp);
        //初始化界面数据
        WebViewUtils.getInstance().initViewSettings(webSettings);

        //初始化界面，处理相关事件监听
        WebViewUtils.getInstance().setWebViewClient(webview, LoginActivity.this, new WebViewUtils.WebViewErrorListener() {
            @Override
            public void onWebViewError() {
                mCameraDialog.dismiss();
            }
        });
        webview.setVerticalScrollBarEnabled(false);
        // The page reaches these callbacks through the JavaScript name "testInterface"; renaming
        // it breaks the page's calls.
        webview.addJavascriptInterface(new testJsInterface(), "testInterface");

        webview.loadUrl(Constant.IP + "/index#/slidingCaptcha");
    }

    //这里进行H5与Android交互
    class testJsInterface {
        /**
         * WebView calls these methods on a background thread, so each one posts its dialog work to
         * the UI thread with runOnUiThread.
         */
        @JavascriptInterface
        public void captchaClose() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                }
            });
        }
        @JavascriptInterface
        public void setVisibility() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void captchaSuccess( final String key) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraDialog.dismiss();
                    HttpUtils httpUtils =new HttpUtils();
                    //最后调用
                    httpUtils.getToken(phone,password,code,LoginActivity.this,key);
                    httpUtils.setOkListener(LoginActivity.this);

                }
            });
        }
    }
}

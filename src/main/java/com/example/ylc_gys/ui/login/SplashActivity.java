/*
 * Shows a full-screen splash screen, then opens the login screen. On first launch, judged by a
 * stored boolean that defaults to true, a popup shows the service and privacy agreements with
 * tappable links that open a browser; "agree" schedules the move on and "not agree" closes the
 * app. On later launches, gaining window focus schedules the same delayed message. Its handler
 * calls goHome, which initialises crash reporting, saves the flag as false, starts LoginActivity
 * and finishes. The flag is written only in goHome, so declining leaves the popup to show again
 * next launch.
 */
package com.example.ylc_gys.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.utils.SPFUtils;
import com.tencent.bugly.Bugly;

public class SplashActivity extends Activity {

    /**
     * Preference key. When it is missing it reads as true, which means first launch.
     */
    public static final String isFrist = "isFrist";
    /**
     * Used only by the pre-Marshmallow branch of getPermission.
     */
    private final static int DELAY_TIME = 3000;//登陆启动页显示时间
    private final static int DELAY2_TIME = 1000;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 233;
    private final static int WHAT_DELAY = 17;
    /**
     * Starts as an empty PopupWindow so that isShowing and dismiss never meet null before
     * showBostPage replaces it.
     */
    private PopupWindow popupWindow = new PopupWindow();

    /**
     * Created while the activity is set up on the main thread, so goHome runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DELAY:
                    //进入登录页
                    goHome();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        //设置全屏
        fullScreen(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus can return several times, for example after coming back from the browser. The
            // isShowing check avoids stacking a second popup, and removeMessages keeps only one
            // pending WHAT_DELAY.
            if (!popupWindow.isShowing()){
                boolean frist = SPFUtils.getSpf(this).getBoolean(isFrist, true);
                if (frist){
                    privacyAgreement();
                }else {
                    handler.removeMessages(WHAT_DELAY);
                    handler.sendEmptyMessageDelayed(WHAT_DELAY, DELAY2_TIME);
                }
            }

        }
    }

    private void privacyAgreement() {
        showBostPage();
    }

    private void showBostPage() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_privacy_policy, null);
        // The popup fills the window. Focusability set in the constructor is turned off again
        // further down.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView textView = view.findViewById(R.id.tv_jump);
        LinearLayout lvAll = view.findViewById(R.id.lv_all);
        // Alpha 100 out of 255 leaves the popup background half see-through over the splash.
        lvAll.getBackground().setAlpha(100);
        String str1 = "《云企购服务协议》";
        String str2 = "《云企购隐私政策》";
        SpannableString sp1 = new SpannableString(str1);
        SpannableString sp2 = new SpannableString(str2);
        ClickableSpan css1 = new AgreementClickableSpan(str1, this);
        ClickableSpan css2 = new PrivacyClickableSpan(str2, this);
        // Each span covers its whole string, so tapping anywhere in the title opens that
        // agreement.
        sp1.setSpan(css1, 0, str1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(css2, 0, str2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //将要显示的文字追加到TextView组件中
        textView.setText("请充分阅读并充分理解");
        textView.append(sp1);
        textView.append(sp2);
        textView.append("。各条款，包括但不限于:\n1、基于您的授权我们可能会收集和使用您的位置信息和设备信息等个人信息。\n" +
                "2、上述权限以及摄像头、相册、存储空间等敏感权限均不会默认或强制开启收集信息。\n" +
                "3、未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途。\n" +
                "如你同意，请点击“同意”开始接受我们的服务。");
        //设置超链接可以点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击文字时的高亮颜色为透明
        textView.setHighlightColor(
                getResources().getColor(android.R.color.transparent));
        TextView agree = view.findViewById(R.id.tv_agree);
        TextView not_agree = view.findViewById(R.id.tv_not_agree);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing closes the popup and calls goHome one second later; the first-launch
                // flag is saved only there.
                popupWindow.dismiss();
                handler.sendEmptyMessageDelayed(WHAT_DELAY, DELAY2_TIME);
            }
        });
        not_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the activity without saving the flag, so the popup appears
                // again next time.
                finish();
            }
        });
        popupWindow.setOutsideTouchable(true);  //设置外层是否可以点击
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);  //允许超出屏幕范围显示
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the splash root view. It is reached from the focus callback, by which point
        // the activity window is attached.
        popupWindow.showAtLocation((View) findViewById(R.id.cl_splash), Gravity.FILL, 0, 0);
    }

    /**
     * updateDrawState does not call super, so only this text colour applies and the default link
     * underline is not drawn.
     */
    public class PrivacyClickableSpan extends ClickableSpan {
        String string;
        Context context;

        public PrivacyClickableSpan(String string, Context context) {
            this.string = string;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文本颜色
            ds.setColor(Color.parseColor("#52acf2"));
        }

        @Override
        public void onClick(View widget) {
            //跳转到隐私政策页面
            openBrowser(SplashActivity.this, "http://www.vendor.example/agreement/supplierPrivacyAgreement.html");
        }
    }

    public class AgreementClickableSpan extends ClickableSpan {
        String string;
        Context context;

        public AgreementClickableSpan(String string, Context context) {
            this.string = string;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文本颜色
            ds.setColor(Color.parseColor("#52acf2"));
        }

        @Override
        public void onClick(View widget) {
            //跳转到用户服务协议页面
            openBrowser(SplashActivity.this, "http://www.vendor.example/agreement/supplierServiceAgreement.html");
        }
    }

    private void goHome() {
        // Crash reporting starts here, and only after the user has got past the agreement.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        SharedPreferences.Editor editor = SPFUtils.getSpf(this).edit();
        editor.putBoolean(isFrist, false);
        // commit writes synchronously, so the flag is stored before the login screen starts.
        editor.commit();
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the splash from the back stack, so Back on the login screen does not
        // return to it.
        finish();
    }

    /**
     * 全屏显示
     */
    private void fullScreen(Activity activity) {
        // On Lollipop and later the layout extends under a transparent status bar. On KitKat only
        // the translucent-status flag is set, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the URL from this activity, letting the system choose the
     * app that opens it.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dismisses whichever popup exists and drops any pending WHAT_DELAY, so goHome cannot run
        // after destruction.
        popupWindow.dismiss();
        handler.removeMessages(WHAT_DELAY);
        super.onDestroy();
    }

    /**
     * On Marshmallow and later, asks for camera and storage together (request code 150) if either
     * one is missing. Below Marshmallow it schedules goHome after DELAY_TIME instead.
     */
    private void getPermission() {
        // 运行时权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        150);
            }
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        } else {
            //使用Handler发送延时消息
            handler.sendEmptyMessageDelayed(WHAT_DELAY, DELAY_TIME);
        }
    }
}

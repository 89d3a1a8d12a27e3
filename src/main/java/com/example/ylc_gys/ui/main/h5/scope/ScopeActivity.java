/*
 * Hosts a WebView page under a native title bar, loading Constant.IP followed by either the
 * intent's "url" extra or H5UrlUtil.SCOPE_URL. onCreate finds the views, applies the shared
 * WebView settings through WebViewUtils, then registers the "SettingAndroid" JavaScript bridge
 * before loading the page. Through the bridge the page reads the stored user id, admin flag,
 * token, company id and server prefix, relabels the right bar button, sets an image-choice type
 * and opens the dialer. The bridge writes type and btnName, and these seed a PaxWebChromeClient
 * that replaces the first chrome client once loading reaches 100 percent.
 */
package com.example.ylc_gys.ui.main.h5.scope;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.PaxWebChromeClient;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.StringUtils;
import com.example.ylc_gys.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar buttons are routed through onClick, so the same handler serves the back arrow, the plus icon
 * and the text button.
 */
public class ScopeActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;
    private ImageView img_left, iv_add;
    private TextView txt_right, txt_title;

    /**
     * Assigned on the UI thread in onProgressChanged and read on the bridge thread in chooseImage,
     * so volatile makes the new reference visible there.
     */
    private volatile PaxWebChromeClient paxWebChromeClient;
    /**
     * Rebuilt on every getCurrentUser call and not read anywhere else.
     */
    private JSONObject json;
    /**
     * Latest values sent by the page, kept so that a chrome client created later starts with them.
     */
    private String type, btnName;
    /**
     * Alias of this, used inside the anonymous bridge and client classes.
     */
    private Activity getActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initSetting and initData use mWebView, which initView assigns, and
        // initData must add the bridge before it calls loadUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initView();
        initSetting();
        initData();
    }


    private void initView() {
        getActivity = this;
        img_left = findViewById(R.id.img_h5_left);
        iv_add = findViewById(R.id.iv_h5_add);
        txt_right = findViewById(R.id.txt_h5_right);
        txt_title = findViewById(R.id.txt_h5_title);
        mWebView = findViewById(R.id.h5_webview);
        // Resizes the window for the soft keyboard so inputs in the page stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the fixed default title.
        if (TextUtils.isEmpty(title)) {
            txt_title.setText("经营范围");
        } else {
            txt_title.setText(title);
        }

        iv_add.setOnClickListener(this);
        img_left.setOnClickListener(this);
        // The text button starts visible until the page sends a label through setNavBarBtnName.
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setOnClickListener(this);

        // WebView calls these methods on its own background thread, not the UI thread, so any view
        // change must be posted to the UI thread.
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public String getCurrentUser() {

                // Returns a JSON string with "id" and "admin" keys that hold the values stored in
                // SPFUtils.
                json = new JSONObject();
                json.put("id", SPFUtils.getId(getActivity));
                json.put("admin", SPFUtils.getAdmin(getActivity));
                return json.toString();
            }

            @JavascriptInterface
            public String getToken() {
                // Returns an empty string when no token has been stored.
                return SPFUtils.getSpf(getActivity).getString(Constant.TOKEN, "");
            }

            @JavascriptInterface
            public String getIP() {
                return Constant.IP;
            }

            @JavascriptInterface
            public String getCompanyId() {
                return SPFUtils.getCompanyId(getActivity);
            }

            @JavascriptInterface
            public void setNavBarBtnName(String titleBtnName) {
                btnName = StringUtils.fmtTitleBtnName(titleBtnName);
                // The visibility changes must run on the UI thread because this method runs on the
                // bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three cases. An empty label hides both buttons, and INVISIBLE keeps the
                        // text button's space. A "+" shows only the icon. Any other label shows
                        // only the text button with that label.
                        if (StringUtils.isEmpty(btnName)) {
                            txt_right.setVisibility(View.INVISIBLE);
                            iv_add.setVisibility(View.GONE);
                        } else if (StringUtils.equalsIgnoreCase("+", btnName)) {
                            txt_right.setVisibility(View.GONE);
                            iv_add.setVisibility(View.VISIBLE);
                        } else {
                            txt_right.setVisibility(View.VISIBLE);
                            iv_add.setVisibility(View.GONE);
                            txt_right.setText(btnName);
                        }
                    }
                });
            }


            @JavascriptInterface
            public void chooseImage(String chooseType) {
                // The value is stored even before the chrome client exists, and onProgressChanged
                // applies it when it builds one.
                type = StringUtils.fmt_H5_string(chooseType);
                if (paxWebChromeClient != null) {
                    paxWebChromeClient.setType(type);
                }
            }

            @JavascriptInterface
            public void makePhoneCall(String phone) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.fmt_H5_string(phone)));
                startActivity(intent);
            }

        }, "SettingAndroid");
        setWebChromeClient();
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = H5UrlUtil.SCOPE_URL;
        }
        // The url is appended to Constant.IP, so the extra must be a path relative to that prefix.
        mWebView.loadUrl(Constant.IP + url);
    }

    private void setWebChromeClient() {
        // This first client only watches progress. Until it is replaced, paxWebChromeClient stays
        // null, so chooseImage and onActivityResult skip it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the client swaps itself out, so it stops receiving callbacks and the swap
                // happens once. Later pages are served by PaxWebChromeClient.
                if (newProgress == 100) {
                    paxWebChromeClient = new PaxWebChromeClient(getActivity, txt_title, txt_right, iv_add, btnName);
                    paxWebChromeClient.setType(type);
                    mWebView.setWebChromeClient(paxWebChromeClient);
                }
            }
        });
    }


    private void initSetting() {
        mWebView.setVerticalScrollBarEnabled(false);//取消垂直滚动条
        WebSettings webSettings = mWebView.getSettings();
        // Shared WebSettings and WebViewClient setup comes from WebViewUtils, and null is passed
        // as its third argument.
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setWebViewClient(mWebView, this, null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {           // 表示按返回键 时的操作
            mWebView.goBack();   // 后退
            return true;    // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 103 is examined. An empty grantResults array, which arrives when the
        // request is cancelled, is skipped.
        switch (requestCode) {
            case 103: {
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    // Denied permissions are only logged, and nothing is requested again.
                    if (!deniedPermissions.isEmpty()) {
                        Log.e("cqcqcq", "请前往权限管理开启相机和相册相关权限");
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from pickers started by PaxWebChromeClient are forwarded to it. Before the swap
        // there is no client, and the result is not forwarded.
        if (paxWebChromeClient != null) {
            paxWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_h5_left:
                // The back arrow mirrors the back key but calls finish when there is no history.
                if (mWebView.canGoBack()) {           // 表示按返回键 时的操作
                    mWebView.goBack();   // 后退
                    return;    // 已处理
                }
                finish();
                break;

            case R.id.iv_h5_add:
            case R.id.txt_h5_right:
                // Both buttons run the page's navigationBarButtonTap function through a
                // javascript: URL, and the page decides what happens.
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one details page in a WebView and links it to the native title bar. onCreate binds the
 * views and reads the "id" extra, then applies the WebView settings. It then registers the
 * "SettingAndroid" JavaScript object and loads the page from Constant.IP, H5UrlUtil.CONSUITING_URL
 * and the encoded id. The page sets the right-hand title button through setNavBarBtnName, and
 * tapping that button calls the page's navigationBarButtonTap function. A plain WebChromeClient
 * waits for full progress and then swaps in a PaxWebChromeClient, which later receives activity
 * results. The token is handed out only while the loaded page shares Constant.IP's scheme, host
 * and port.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ConsultingDetailsActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;
    private ImageView img_left;
    private ImageView iv_add;
    private TextView txt_right;
    private TextView txt_title;
    private String btnName;
    private String id;
    /**
     * Holds this activity so the anonymous bridge object and chrome client can pass it as a
     * Context; it is set first thing in initView.
     */
    private Activity getActivity;
    /**
     * Null until a load first reaches progress 100. It is written on the UI thread and read in
     * chooseImage, which the WebView calls on its JavaScript bridge thread, hence volatile.
     */
    private volatile PaxWebChromeClient paxWebChromeClient;

    private JSONObject json;
    /**
     * Last image-choice mode sent by the page, after fmt_H5_string. It reaches PaxWebChromeClient
     * both when that client is created and on each later chooseImage call.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView finds mWebView, initSetting configures it, and only then
        // does initData register the bridge and load the URL.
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
        txt_title.setText("资讯详情");

        // The id is only used when initData builds the page URL, where it passes through
        // Uri.encode.
        id = getIntent().getStringExtra("id");
        //软键盘弹出时调整布局，默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //横竖屏转换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏

    }

    private void initData() {
        iv_add.setOnClickListener(this);
        img_left.setOnClickListener(this);
        // The text button starts visible and keeps its layout text until the page calls
        // setNavBarBtnName.
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setOnClickListener(this);

        // Only the @JavascriptInterface methods of this object are callable from page script,
        // under the name SettingAndroid.
        mWebView.addJavascriptInterface(new Object() {
            /**
             * 给h5设置用户信息
             */
            @JavascriptInterface
            public String getCurrentUser() {
                json = new JSONObject();
                json.put("id", SPFUtils.getId(getActivity));
                json.put("admin", SPFUtils.getAdmin(getActivity));
                return json.toString();
            }

            /**
             * token
             */
            @JavascriptInterface
            public String getToken() {
                // Returns an empty string instead of the stored token once the WebView has moved
                // to a page outside Constant.IP's origin.
                if (!isAppPage()) {
                    return "";
                }
                return SPFUtils.getSpf(getActivity).getString(Constant.TOKEN, "");
            }

            /**
             * IP
             */
            @JavascriptInterface
            public String getIP() {
                return Constant.IP;
            }

            @JavascriptInterface
            public String getCompanyId() {
                return SPFUtils.getCompanyId(getActivity);
            }

            /**
             * 设置右上角文字
             * @param titleBtnName
             */
            @JavascriptInterface
            public void setNavBarBtnName(String titleBtnName) {
                // Kept in a field so a PaxWebChromeClient created later at full progress gets the
                // latest name. The view changes are posted to the UI thread because bridge calls
                // arrive off it.
                btnName = StringUtils.fmtTitleBtnName(titleBtnName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty name hides both controls, with INVISIBLE keeping the text's
                        // space. "+" in any case shows the add icon, and any other value, such as
                        // "Save", is shown as text.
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
                type = StringUtils.fmt_H5_string(chooseType);
                // If the page has not finished loading yet, only the field is set, and it is
                // applied when the client is created.
                if (paxWebChromeClient != null) {
                    paxWebChromeClient.setType(type);
                }
            }
            @JavascriptInterface
            public void makePhoneCall(String phone) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+StringUtils.fmt_H5_string(phone)));
                startActivity(intent);

            }

        }, "SettingAndroid");
        // The chrome client is set before loadUrl so the first load's progress events reach it.
        setWebChromeClient();
        //加载网站
        mWebView.loadUrl(Constant.IP + H5UrlUtil.CONSUITING_URL + Uri.encode(id));
    }

    /**
     * 当前页面是否来自应用服务器
     */
    private boolean isAppPage() {
        // WebView must be read on the UI thread, so the URL read is posted there and task.get()
        // blocks the calling bridge thread until it returns. An interrupted or failed read returns
        // false.
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return mWebView.getUrl();
            }
        });
        runOnUiThread(task);
        String url;
        try {
            url = task.get();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Constant.IP);
        return TextUtils.equals(page.getScheme(), base.getScheme())
                && TextUtils.equals(page.getHost(), base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * webViewChromeClient
     */
    private void setWebChromeClient() {
        //页面加载完成后切换为 PaxWebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once PaxWebChromeClient is installed, this anonymous client stops receiving
                // progress, so the swap happens only once, on the first load that reaches 100.
                if (newProgress == 100) {
                    paxWebChromeClient = new PaxWebChromeClient(getActivity, txt_title, txt_right, iv_add, btnName);
                    paxWebChromeClient.setType(type);
                    mWebView.setWebChromeClient(paxWebChromeClient);
                }
            }
        });
    }
    /**
     * 初始化webview的一些设置
     */
    private void initSetting() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(false);
        // Shared settings and the WebViewClient come from WebViewUtils; null is passed as its
        // third argument.
        WebViewUtils.getInstance().initViewSettings(webSettings);

        WebViewUtils.getInstance().setWebViewClient(mWebView, this, null);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and the activity handles the key normally
        // only when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*动态权限申请结果*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only this request code is examined. Denied permissions are collected and logged, and
            // nothing is requested again.
            case 103:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // permission with its result.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (!deniedPermissions.isEmpty()) {
                        Log.e("cqcqcq", "请前往权限管理开启相机和相册相关权限");
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // paxWebChromeClient exists only after the page has fully loaded; before that the result is dropped.
        if (paxWebChromeClient != null) {
            paxWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_h5_left:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.iv_h5_add:
                // The add icon and the text button run the same page function, and the page
                // decides what a tap does.
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
            case R.id.txt_h5_right:
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
            default:
                break;
        }
    }

}

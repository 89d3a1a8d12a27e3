/*
 * Shows the service agreement web page in the toolbar activity, set up the same way as the privacy
 * page. initData applies the WebViewUtils settings and client, exposes a JavaFuckJSInterfaceUtil
 * under the name "SettingAndroid", swaps in PaxWebChromeClient once the first load completes, and
 * loads a fixed page. The toolbar's left image and the hardware back key both step back through
 * WebView history before closing.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.main.h5.JavaFuckJSInterfaceUtil;
import com.example.ylc_gys.ui.main.h5.PaxWebChromeClient;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.WebViewUtils;

/**
 * 服务协议
 */
public class ServiceAgreementActivity extends BaseToolBarActivity  {

    /**
     * Set to this activity in initData so the anonymous classes can refer to it; it stays null
     * until then.
     */
    private Activity getActivity;
    private WebView webView;
    private PaxWebChromeClient paxWebChromeClient;
    private TextView txt_title;

    @Override
    protected int getContentView() {
        return R.layout.activity_service_agreement;
    }

    @Override
    protected void initView() {
        setTopTitle("服务协议");
    }


    @Override
    protected void initData() {
        getActivity = ServiceAgreementActivity.this;
        webView = findViewById(R.id.webview);
        txt_title = (TextView) findViewByIdImpl(R.id.txt_title);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);//Acitivty启动时隐藏垂直滚动条
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setShouldOverrideUrlLoading(false);
        WebViewUtils.getInstance().setWebViewClient(webView, this, null);
        // Passes this directly, which is the same object as getActivity, while the company id
        // lookup still needs getActivity assigned above.
        JavaFuckJSInterfaceUtil javaFuckJSInterfaceUtil = new JavaFuckJSInterfaceUtil(this, Constant.IP, SPFUtils.getCompanyId(getActivity));
        webView.addJavascriptInterface(javaFuckJSInterfaceUtil, "SettingAndroid");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Swapping at 100 means the replacement happens once; the new client receives
                // every later progress and chrome event.
                if (newProgress == 100) {
                    paxWebChromeClient =
                            new PaxWebChromeClient(getActivity, txt_title);
                    webView.setWebChromeClient(paxWebChromeClient);
                }
            }
        });
        mImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
        webView.loadUrl("https://www.portal.example/agreement/supplierServiceAgreement.html");
    }
    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity stays open; without history the key
        // falls through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

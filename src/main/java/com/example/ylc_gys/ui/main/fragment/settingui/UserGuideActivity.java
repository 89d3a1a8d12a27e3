/*
 * Shows the user guide as a web page whose address is the shared server base plus an in-app route,
 * with no script bridge or chrome client. The toolbar's left image and the back key step back
 * through page history before closing the activity.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.WebViewUtils;

/**
 * 用户指南
 */
public class UserGuideActivity extends BaseToolBarActivity {

    private WebView webView;

    @Override
    protected int getContentView() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected void initView() {
       setTopTitle("用户指南");

    }


    @Override
    protected void initData() {
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);//Acitivty启动时隐藏垂直滚动条
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setShouldOverrideUrlLoading(false);
        WebViewUtils.getInstance().setWebViewClient(webView, this, null);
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
        // Everything after # is a fragment route, so the page is the base app document and the
        // route picks the guide screen; the loaded address is Constant.IP followed directly by
        // this path.
        String url = "/app#/pages/setting/userGuide/index";

        webView.loadUrl(Constant.IP + url);
    }

    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Object exposed to page JavaScript. The page can call only the two @JavascriptInterface getters,
 * which return the ip and companyId fixed at construction.
 */
package com.example.ylc_gys.ui.main.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 协议页面的 "SettingAndroid" 接口：服务器地址和公司 id
 */
public class JavaFuckJSInterfaceUtil {
    private Activity activity;
    private String ip;
    private String companyId;

    public JavaFuckJSInterfaceUtil(Activity activity, String ip, String companyId) {
        this.activity = activity;
        this.ip = ip;
        this.companyId = companyId;
    }

    @JavascriptInterface
    public String getIP() {
        return ip;
    }

    @JavascriptInterface
    public String getCompanyId() {
        return companyId;
    }
}

/*
 * Initializes Bugly at process start, but only after the first-launch flag in shared preferences
 * is stored as false. A fresh install, with no flag yet, skips it.
 */
package com.example.ylc_gys.ui;

import android.app.Application;

import com.example.ylc_gys.ui.login.SplashActivity;
import com.example.ylc_gys.utils.SPFUtils;
import com.tencent.bugly.Bugly;

public class BaseApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        //true是第一次打开，false不是第一次打开
        boolean frist = SPFUtils.getSpf(this).getBoolean(SplashActivity.isFrist,true);
        if (!frist){
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }
}

/*
 * Immutable home menu entry: the Intent to start on tap, its label, and a drawable resource id
 * that HomeAdapter passes to setImageResource.
 */
package com.example.ylc_gys.ui.main.h5;

import android.content.Intent;

/**
 * 首页菜单项：打开的页面、名称、图标
 */
public class HomeBean {
    private Intent intent;
    private String name;
    private int icon;

    public HomeBean(Intent intent, String name, int icon) {
        this.intent = intent;
        this.name = name;
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}

/*
 * Hosts two tab fragments in fl_main and switches between them by hiding the current one and
 * showing or adding the chosen one. Each fragment is created once with the activity and keeps its
 * views and state across tab changes. The static maininstance is pointed at each newly created
 * instance.
 */
package com.example.ylc_gys.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.fragment.HomeFragment;
import com.example.ylc_gys.ui.main.fragment.SettingFragment;

/**
 * 主页面：首页和设置两个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public static MainActivity maininstance;
    private HomeFragment homeFragment = new HomeFragment();
    private SettingFragment settingFragment = new SettingFragment();
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        maininstance = this;
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        findViewById(R.id.tv_tab_setting).setOnClickListener(this);
        show(homeFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                show(homeFragment);
                break;
            case R.id.tv_tab_setting:
                show(settingFragment);
                break;
        }
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // current is null only on the first call, from onCreate.
        if (current != null) {
            transaction.hide(current);
        }
        // A fragment is added on first use and only shown afterwards, because adding it a second
        // time would throw. Tapping the tab already on screen hides and shows the same fragment in
        // one transaction, so it stays visible.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main, fragment);
        }
        // commitNow applies the change at once, so isAdded is already true by the next tab click
        // and current matches what is on screen.
        transaction.commitNow();
        current = fragment;
    }
}

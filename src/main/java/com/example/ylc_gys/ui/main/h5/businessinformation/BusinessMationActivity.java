/*
 * Opens the business opportunity H5 page by putting its title and page address on the launching
 * intent and then letting ScopeActivity create the screen.
 */
package com.example.ylc_gys.ui.main.h5.businessinformation;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 商机信息
 */
public class BusinessMationActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go on before super.onCreate so they are already present when ScopeActivity's
        // creation runs, and they overwrite any title or url the caller sent.
        getIntent().putExtra("title", getString(R.string.business_information)).putExtra("url", H5UrlUtil.OPPORTUNITY_URL);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Opens the delivery notice H5 page by putting its title and page address on the launching intent
 * and then letting ScopeActivity create the screen.
 */
package com.example.ylc_gys.ui.main.h5.deliverynotice;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 发货通知
 */
public class DeliveryNoticeActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be in place before super.onCreate runs, and they overwrite any title or
        // url that the caller put on the intent.
        getIntent().putExtra("title", getString(R.string.delivery_notice)).putExtra("url", H5UrlUtil.DELIVERYNOTICE_URL);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Opens the company-propaganda page by putting its title and URL extras on its own launch intent
 * before the inherited ScopeActivity setup runs.
 */
package com.example.ylc_gys.ui.main.h5.propaganda;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 公司宣传
 */
public class PropagandaActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.company_propaganda)).putExtra("url", H5UrlUtil.PROPAGANDA_URL);
        // Runs after both extras are set, so the superclass sees them.
        super.onCreate(savedInstanceState);
    }
}

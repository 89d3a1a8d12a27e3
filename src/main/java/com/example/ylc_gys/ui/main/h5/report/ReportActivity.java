/*
 * Opens the project-confirmation page by putting its title and URL extras on its own launch intent
 * before the inherited ScopeActivity setup runs.
 */
package com.example.ylc_gys.ui.main.h5.report;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 项目确认
 */
public class ReportActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.reported_confirmation)).putExtra("url", H5UrlUtil.REPORT_URL);
        // Runs after both extras are set, so the superclass sees them.
        super.onCreate(savedInstanceState);
    }
}

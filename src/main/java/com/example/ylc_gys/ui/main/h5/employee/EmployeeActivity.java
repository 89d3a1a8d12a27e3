/*
 * Opens the employee-management page by putting its title and URL extras on its own launch intent
 * before the inherited ScopeActivity setup runs.
 */
package com.example.ylc_gys.ui.main.h5.employee;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 员工管理
 */
public class EmployeeActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.company_employees)).putExtra("url", H5UrlUtil.EMPLOYEE_URL);
        // Runs after both extras are set, so the superclass sees them.
        super.onCreate(savedInstanceState);
    }
}

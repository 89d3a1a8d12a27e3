/*
 * Opens the contract management H5 page by putting its title and page address on the launching
 * intent and then letting ScopeActivity create the screen.
 */
package com.example.ylc_gys.ui.main.h5.contractmanage;

import android.os.Bundle;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;

/**
 * 合同管理
 */
public class ContractManageActivity extends ScopeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are set before super.onCreate so the base class already sees them, and they
        // replace any title or url the starting intent carried.
        getIntent().putExtra("title", getString(R.string.contract_management)).putExtra("url", H5UrlUtil.CONTRACMANAGE_URL);
        super.onCreate(savedInstanceState);
    }
}

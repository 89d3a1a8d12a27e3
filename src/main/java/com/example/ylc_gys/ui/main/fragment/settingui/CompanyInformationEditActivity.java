/*
 * Edit form for the company name, credit code and address. initData takes the company model from
 * the intent, or builds an empty one that holds the saved company id, and fills the fields from
 * it. submit copies the trimmed text back into that same model and posts it as JSON together with
 * its id. The screen finishes only when the reply's errorCode is "0"; any other code shows the
 * server's message and keeps the form open.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.main.fragment.bean.CompanyBean2;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.call.ModeCallback;

/**
 * 完善公司信息，公司记录来自 "modelBean"
 */
public class CompanyInformationEditActivity extends BaseToolBarActivity {
    private EditText et_company_name, et_credit_code, et_company_address;
    /**
     * Filled in initData and changed in place by submit, so after a failed save the model still
     * holds the typed values.
     */
    private CompanyBean2.ModelBean model;

    @Override
    protected int getContentView() {
        return R.layout.activity_company_information_edit;
    }

    @Override
    protected void initView() {
        setTopTitle("完善公司信息");
        et_company_name = findViewById(R.id.et_company_name);
        et_credit_code = findViewById(R.id.et_credit_code);
        et_company_address = findViewById(R.id.et_company_address);
        findViewById(R.id.btn_company_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        CompanyBean2 modelBean = (CompanyBean2) getIntent().getSerializableExtra("modelBean");
        // HomeFragment may open this screen before the company record has arrived.
        if (modelBean == null || modelBean.getModel() == null) {
            model = new CompanyBean2.ModelBean();
            // Only the id is set here, so name, credit code and address start null and the fields
            // show empty.
            model.setId(SPFUtils.getCompanyId(this));
        } else {
            model = modelBean.getModel();
        }
        et_company_name.setText(model.getName());
        et_credit_code.setText(model.getCreditCode());
        et_company_address.setText(model.getAddress());
    }

    private void submit() {
        // Each value is trimmed, so input made only of spaces is sent as an empty string.
        model.setName(et_company_name.getText().toString().trim());
        model.setCreditCode(et_credit_code.getText().toString().trim());
        model.setAddress(et_company_address.getText().toString().trim());
        ProHttpUtil.queryCompanyInfo(this, JSON.toJSONString(model), model.getId()).enqueue(new ModeCallback(this) {
            @Override
            protected void onOk(String entity) {
                CompanyBean2 result = JSON.parseObject(entity, CompanyBean2.class);
                // Success is decided by errorCode being "0", not by the string success field.
                if ("0".equals(result.getErrorCode())) {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(String errorMessage) {
                Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

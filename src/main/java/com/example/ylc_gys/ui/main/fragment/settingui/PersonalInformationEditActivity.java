/*
 * Edit form for the current user's real name and gender. initData reads the UserInfo extra
 * "mUserInfo" and fills the name field and the radio group from it. submit sends the id, the
 * trimmed name and the gender as JSON. On errorCode "0" it updates the same UserInfo, opens
 * PersonalInformationActivity with it under "userInfo" and finishes.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.call.ModeCallback;

/**
 * 编辑个人信息：姓名和性别，保存后回到个人信息
 */
public class PersonalInformationEditActivity extends BaseToolBarActivity {
    private UserInfo mUserInfo;
    private EditText et_realname;
    private RadioGroup rg_gender;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_information_edit;
    }

    @Override
    protected void initView() {
        setTopTitle("编辑个人信息");
        et_realname = findViewById(R.id.et_realname);
        rg_gender = findViewById(R.id.rg_gender);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        // The caller must pass this extra, because the lines below read it without a null check.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("mUserInfo");
        et_realname.setText(mUserInfo.getRealname());
        // Any gender other than exactly "MALE" or "FEMALE" leaves neither button checked.
        if ("MALE".equals(mUserInfo.getGender())) {
            rg_gender.check(R.id.rb_male);
        } else if ("FEMALE".equals(mUserInfo.getGender())) {
            rg_gender.check(R.id.rb_female);
        }
    }

    private void submit() {
        final String realname = et_realname.getText().toString().trim();
        // When neither button is checked, the stored gender is sent unchanged; for example, a null
        // stored gender with no choice made sends null.
        final String gender = rg_gender.getCheckedRadioButtonId() == R.id.rb_male ? "MALE"
                : rg_gender.getCheckedRadioButtonId() == R.id.rb_female ? "FEMALE" : mUserInfo.getGender();
        JSONObject json = new JSONObject();
        json.put("id", mUserInfo.getId());
        json.put("realname", realname);
        json.put("gender", gender);
        ProHttpUtil.submitPersonalDetails(this, json.toString()).enqueue(new ModeCallback(this) {
            @Override
            protected void onOk(String entity) {
                JSONObject result = JSONObject.parseObject(entity);
                if ("0".equals(result.getString("errorCode"))) {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    // The local object changes only after the server accepts the edit, so a failed
                    // save keeps the old values.
                    mUserInfo.setRealname(realname);
                    mUserInfo.setGender(gender);
                    // A new PersonalInformationActivity is started with the updated user before
                    // this screen finishes.
                    startActivity(new Intent(mContext, PersonalInformationActivity.class).putExtra("userInfo", mUserInfo));
                    finish();
                } else {
                    Toast.makeText(mContext, result.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(String errorMessage) {
                Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

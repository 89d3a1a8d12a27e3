/*
 * Settings tab that opens four screens, two of which receive the current user as a serializable
 * extra. Each onResume requests the user through HttpClientUtlis.getCall with a ModeCallback and
 * parses the reply with fastjson into userInfo, which onClick then reads. Until the first reply
 * arrives, the personal information and change phone rows do nothing. An error reply leaves the
 * previous value in place.
 */
package com.example.ylc_gys.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.fragment.settingui.AboutActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ChangePhoneCodeActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.PersonalInformationActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.UserGuideActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.HttpClientUtils.HttpClientUtlis;
import com.example.ylc_gys.utils.call.ModeCallback;

/**
 * 设置：个人信息、更换手机号码、用户指南、关于
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until the first successful user request; after that it holds the most recently parsed
     * result.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.tv_personal_information).setOnClickListener(this);
        view.findViewById(R.id.tv_change_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_user_guide).setOnClickListener(this);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
        return view;
    }

    /**
     * The user is fetched again each time, so the screens opened from here get the latest values.
     */
    @Override
    public void onResume() {
        super.onResume();
        HttpClientUtlis.getCall(getActivity(), Constant.USER_URL).enqueue(new ModeCallback(getActivity()) {
            @Override
            protected void onOk(String entity) {
                // The field gets a newly parsed object on every resume, rather than having the old
                // one updated.
                userInfo = JSON.parseObject(entity, UserInfo.class);
            }

            @Override
            protected void onError(String errorMessage) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two screens need the user, so their rows wait until it has arrived.
            case R.id.tv_personal_information:
                if (userInfo != null) {
                    // The user is passed under the key "userInfo", so the receiving screen must
                    // read that same key.
                    startActivity(new Intent(getActivity(), PersonalInformationActivity.class).putExtra("userInfo", userInfo));
                }
                break;
            case R.id.tv_change_phone:
                if (userInfo != null) {
                    startActivity(new Intent(getActivity(), ChangePhoneCodeActivity.class).putExtra("userInfo", userInfo));
                }
                break;
            // These two screens need no user data, so they open at once.
            case R.id.tv_user_guide:
                startActivity(new Intent(getActivity(), UserGuideActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
}

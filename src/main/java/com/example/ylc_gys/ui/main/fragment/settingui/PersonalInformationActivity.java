/*
 * Shows the signed-in user's profile from a UserInfo passed in the "userInfo" extra, and offers
 * editing and account cancellation. initView reads the extra and binds the views and listeners,
 * and initData fills the fields and shows or hides the contact-only rows. Editing passes the same
 * object to PersonalInformationEditActivity as "mUserInfo" and closes this screen. Cancellation
 * asks for confirmation, shows a progress message and sends ProHttpUtil.queryCancellation with an
 * empty body. Its reply is parsed with Gson on the UI thread, and a successful reply opens
 * LoginActivity.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.bean.CancelloactionBean;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.Util;
import com.example.ylc_gys.widget.CircleImageView;
import com.example.ylc_gys.widget.DialogListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalInformationActivity extends BaseToolBarActivity implements View.OnClickListener {

    private CircleImageView img_head;
    private TextView tv_setting_name;
    private TextView tv_setting_phone;
    private TextView tv_setting_sex;
    private TextView tv_setting_duty;
    private TextView tv_setting_industry;
    private TextView tv_setting_area;
    private Button btn_personal_information;
    private UserInfo mUserInfo;
    private RelativeLayout ll_area,ll_industry,ll_duty;
    private Button btn_Cancellation;//注销账户

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_information;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        setTopTitle("个人信息");
        // May be null; initData then skips every profile field and only sets the row visibility.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        img_head = findViewById(R.id.img_head);
        tv_setting_name = findViewById(R.id.tv_setting_name);
        tv_setting_phone = findViewById(R.id.tv_setting_phone);
        tv_setting_sex = findViewById(R.id.tv_setting_sex);
        tv_setting_duty = findViewById(R.id.tv_setting_duty);
        tv_setting_industry = findViewById(R.id.tv_setting_industry);
        tv_setting_area = findViewById(R.id.tv_setting_area);
        btn_personal_information = findViewById(R.id.btn_personal_information);
        ll_area = findViewById(R.id.ll_area);
        ll_industry = findViewById(R.id.ll_industry);
        ll_duty = findViewById(R.id.ll_duty);
        btn_Cancellation=findViewById(R.id.btn_Cancellation);

        btn_personal_information.setOnClickListener(this);
        btn_Cancellation.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (mUserInfo != null) {
            tv_setting_name.setText(mUserInfo.getRealname());
            tv_setting_phone.setText(mUserInfo.getPhone());
            // "MALE" shows 男 and "FEMALE" shows 女, any other non-null value clears the text, and a
            // null gender leaves whatever the layout holds.
            if (mUserInfo.getGender() != null) {
                if (mUserInfo.getGender().equals("MALE")) {
                    tv_setting_sex.setText("男");
                }else if (mUserInfo.getGender().equals("FEMALE")){
                    tv_setting_sex.setText("女");
                }else {
                    tv_setting_sex.setText("");
                }
            }
            // Only null falls back to ic_head; a non-null URL, even an empty one, is handed to
            // Glide as is.
            if (mUserInfo.getHeadPortraitUrl() != null) {
                Glide.with(mContext).load(mUserInfo.getHeadPortraitUrl()).into(img_head);
            } else {
                Glide.with(mContext).load(R.drawable.ic_head).into(img_head);
            }
            // The phone number was already set raw above and is replaced here by
            // Util.secrecyString's version; a null or empty number keeps the raw value.
            if (!TextUtils.isEmpty(mUserInfo.getPhone())) {
                tv_setting_phone.setText(Util.secrecyString(mUserInfo.getPhone()));
            }
        }
        /* 企业联络员 多显示所属区域 所属行业 所部岗位 */
        if (!SPFUtils.getLinkMan(this)){
            // Without the contact flag the three rows are removed from layout. With it they are
            // shown, but their values are set to empty text.
            ll_area.setVisibility(View.GONE);
            ll_industry.setVisibility(View.GONE);
            ll_duty.setVisibility(View.GONE);
        }else {
            ll_area.setVisibility(View.VISIBLE);
            ll_industry.setVisibility(View.VISIBLE);
            ll_duty.setVisibility(View.VISIBLE);
            tv_setting_area.setText("");
            tv_setting_industry.setText("");
            tv_setting_duty.setText("");

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_personal_information://编辑个人信息
                Intent intent = new Intent(this, PersonalInformationEditActivity.class);
                intent.putExtra("mUserInfo", mUserInfo);
                startActivity(intent);
                // The screen is closed, so leaving the editor does not return here.
                finish();
                break;
            case R.id.btn_Cancellation://注销账户
                // The request starts only from the confirm listener; null is passed as the third
                // argument.
                showAlertTip("注销后，你的用户信息及历史相关数据将销毁删除，账户将永久无法登录，请确定是否注销本账户？",
                        new DialogListener() {
                            @Override
                            public void onDialogClick(View view) {
                                showProgress("正在注销，请稍等...");
                                accountCancellation();
                            }
                        },null);
                break;
        }
    }
    //账号注销
    private void accountCancellation() {
        // The cancellation call sends an empty body, so the server has to identify the account
        // without request data.
        String body = "";
        okhttp3.Call call = ProHttpUtil.queryCancellation(PersonalInformationActivity.this, body);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only removes the progress message and shows the user nothing.
                dismissProgress();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                dismissProgress();
                // The body is read on OkHttp's callback thread before switching threads, because
                // an OkHttp body can be consumed only once.
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Gson mGson = new Gson();
                        CancelloactionBean mCancelloactionBean = null;
                        try {
                            // A syntax error leaves mCancelloactionBean null, which shows the same
                            // generic message as an empty reply.
                            mCancelloactionBean = mGson.fromJson(json, CancelloactionBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Success requires errorCode "0" and success true. A non-zero code shows
                        // the server's message; "0" with success false, or an empty or unreadable
                        // reply, shows a generic error.
                        if (mCancelloactionBean == null) {
                            Toast.makeText(PersonalInformationActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0", mCancelloactionBean.getErrorCode())) {
                            if (mCancelloactionBean.getSuccess()){
                                // On success the login screen is opened and this screen is
                                // finished.
                                startActivity(new Intent(PersonalInformationActivity.this, LoginActivity.class));
                                finish();

                            }else {
                                Toast.makeText(PersonalInformationActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(PersonalInformationActivity.this, mCancelloactionBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });


            }
        });
    }

}

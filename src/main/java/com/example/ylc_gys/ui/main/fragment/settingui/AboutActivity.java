/*
 * Shows the about screen: the app version with the active server entry's name, a QR code drawn
 * into an image view, and four tappable text rows. initData binds every view, then sets the
 * version text and listeners, and only then calls Create2DCode. That order matters because
 * Create2DCode writes into iv_logo itself, so the field must already be assigned. Taps open the
 * service agreement or privacy policy screens, or show a toast.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.utils.AppVersion;
import com.example.ylc_gys.utils.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 类描述：关于
 */
public class AboutActivity extends BaseToolBarActivity implements View.OnClickListener{

    private TextView tv_feedback;
    //服务协议
    private TextView tv_service_agreement;
    //隐私政策
    private TextView tv_privacy_policy;
    private TextView tv_appVersionName;
    private TextView tv_new_version;
    //二维码
    private ImageView iv_logo;

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setTopTitle("关于");
    }

    @Override
    protected void initData() {
        //版本号
        tv_appVersionName = findViewById(R.id.tv_appVersionName);
        //意见反馈
        tv_feedback = findViewById(R.id.tv_feedback);
        //服务协议
        tv_service_agreement = findViewById(R.id.tv_service_agreement);
        //隐私政策
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        //最新版本
        tv_new_version = findViewById(R.id.tv_new_version);
        //二维码
        iv_logo = findViewById(R.id.iv_logo);
        //设置版本号
        tv_appVersionName.setText("当前版本：V" + AppVersion.getAppVersionName(this)+
                "(" + Constant.getIP().get(Constant.ACTIVE_IP).getDevelopName() + ")");

        // All four rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        tv_feedback.setOnClickListener(this);
        tv_service_agreement.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);
        tv_new_version.setOnClickListener(this);

        //二维码图片设置
        try {
            // A WriterException from encoding is printed and the image view is left without a
            // bitmap. The returned Bitmap is not used here, since Create2DCode already sets it on
            // iv_logo.
            Create2DCode("https://appgallery1.huawei.com/#/app/YOUR_APP_ID");
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码
     *
     * @param str 二维码上将要显示的文字
     * @throws WriterException
     */
    public Bitmap Create2DCode(String str) throws WriterException {
        // 生成二维码矩阵
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 300, 300);

        // Width and height are read back from the 300 by 300 matrix ZXing returns rather than
        // reused from the request.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组（一直横着排）
        int[] pixels = new int[width * height];

        // Row-major copy: cell (x, y) lands at y * width + x, so with width 300 the cell x=5, y=2
        // goes to index 605. Only set cells are written. The rest keep the array default 0, which
        // in ARGB_8888 is fully transparent rather than white.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        iv_logo.setImageBitmap(bitmap);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.tv_feedback:
        Toast.makeText(mContext, "意见反馈", Toast.LENGTH_SHORT).show();

        //启动
        Intent intent1 = new Intent();
        // resolveActivity returns null when nothing can handle the intent. The guard then skips
        // startActivity, which would otherwise throw ActivityNotFoundException.
        if (intent1.resolveActivity(getPackageManager()) != null) {
            startActivity(intent1);
        }
        break;

        case R.id.tv_service_agreement:
        Intent intent = new Intent(this, ServiceAgreementActivity.class);
        startActivity(intent);
        break;

        case R.id.tv_privacy_policy:
        Intent intentS = new Intent(this, SecretAgreementActivity.class);
        startActivity(intentS);
        break;

        // No version check is made here; this row only shows a fixed toast.
        case R.id.tv_new_version:
        Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        break;
    }

    }
}

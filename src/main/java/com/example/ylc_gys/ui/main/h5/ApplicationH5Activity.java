/*
 * Hosts the purchase quote H5 page in a plain Activity and bridges it to native features. onCreate
 * runs initView, which finds the views and starts and binds DownloadService, then initSetting for
 * the shared WebView settings, then initData, which registers the SettingAndroid bridge and the
 * chrome client and loads the page. Page script sets btnName and type through the bridge, and both
 * are read when PaxWebChromeClient is built after the first full load. downloadBinder, filled when
 * the service connects, carries openFile downloads, and activity results are forwarded to the
 * chrome client.
 */
package com.example.ylc_gys.ui.main.h5;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.bean.H5OpenFileInfo;
import com.example.ylc_gys.ui.main.h5.download.DownloadService;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.StringUtils;
import com.example.ylc_gys.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationH5Activity extends Activity implements View.OnClickListener {
    private Activity getActivity;
    private WebView mWebView;
    private JSONObject json;
    private ImageView img_left;
    private TextView txt_right;
    private TextView txt_title;
    private String type;
    private String btnName;
    /**
     * Volatile because bridge methods such as chooseImage read it on the WebView's background
     * thread while it is assigned on the UI thread.
     */
    private volatile PaxWebChromeClient paxWebChromeClient;
    private ImageView iv_add;
    private Intent intent;
    /**
     * Stays null until onServiceConnected runs, so openFile skips downloads requested before the
     * binding completes.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection connection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on DownloadService returning a DownloadBinder from its binding.
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_infor_mation);
        initView();
        initSetting();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 销毁时终止下载服务
        if (intent!=null){
            stopService(intent);
        }
        // Unbinding runs on every destroy because bindService always ran in initView; stopping the
        // started service and dropping this binding together let the service end.
        unbindService(connection);
    }

    protected void initView() {
        getActivity = ApplicationH5Activity.this;
        img_left = findViewById(R.id.img_h5_left);
        iv_add = findViewById(R.id.iv_h5_add);
        txt_right = findViewById(R.id.txt_h5_right);
        txt_title = findViewById(R.id.txt_h5_title);
        mWebView = findViewById(R.id.h5_webview);
        txt_title.setText("采购报价");
        //弹出键盘时，整个布局界面往上走，而不会被键盘挡住
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The service is both started and bound: starting keeps it running apart from the binding,
        // and binding supplies downloadBinder.
        intent = new Intent(getActivity, DownloadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent,connection,BIND_AUTO_CREATE);//绑定服务

    }

    protected void initData() {
        iv_add.setOnClickListener(this);
        img_left.setOnClickListener(this);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setOnClickListener(this);
        // Methods on this anonymous object are callable from page script as
        // SettingAndroid.name(...); they run on a WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getCurrentUser() {
                // Stores the built object in the json field, replacing the previous one on each
                // call, and returns its text with the id and admin values read from SPFUtils.
                json = new JSONObject();
                json.put("id", SPFUtils.getId(getActivity));
                json.put("admin", SPFUtils.getAdmin(getActivity));
                return json.toString();
            }

            @JavascriptInterface
            public String getToken() {
                // Falls back to the empty default when no token has been saved.
                return SPFUtils.getSpf(getActivity).getString(Constant.TOKEN, "");
            }

            @JavascriptInterface
            public String getIP() {
                return Constant.IP;
            }

            @JavascriptInterface
            public String getCompanyId() {
                return SPFUtils.getCompanyId(getActivity);
            }

            @JavascriptInterface
            public void setNavBarBtnName(String titleBtnName) {
                // Written from the bridge thread; besides driving the buttons below, it is passed
                // into PaxWebChromeClient when that client is created.
                btnName = StringUtils.fmtTitleBtnName(titleBtnName);
                // View changes must happen on the UI thread, so they are posted there. An empty
                // name hides both controls while keeping the text's space (INVISIBLE); exactly "+"
                // in any case shows only the plus icon; any other name shows the text button with
                // that label.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isEmpty(btnName)) {
                            txt_right.setVisibility(View.INVISIBLE);
                            iv_add.setVisibility(View.GONE);
                        } else if (StringUtils.equalsIgnoreCase("+", btnName)) {
                            txt_right.setVisibility(View.GONE);
                            iv_add.setVisibility(View.VISIBLE);
                        } else {
                            txt_right.setVisibility(View.VISIBLE);
                            iv_add.setVisibility(View.GONE);
                            txt_right.setText(btnName);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void chooseImage(String chooseType) {
                // Stored so a client built later gets it too; an existing client is updated at
                // once.
                type = StringUtils.fmt_H5_string(chooseType);
                if (paxWebChromeClient != null) {
                    paxWebChromeClient.setType(type);
                }
            }

            @JavascriptInterface
            public void makePhoneCall(String phone) {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed
                // and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.fmt_H5_string(phone)));
                startActivity(intent);
            }
            //打开文件
            @JavascriptInterface
            public void openFile(String jsonUrl){
                //文件下载需要写权限，电话权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((ContextCompat.checkSelfPermission(ApplicationH5Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(ApplicationH5Activity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                    // When either check fails, permissions are requested and the toast shown, but
                    // nothing is downloaded; the page has to call openFile again after the user
                    // grants them.
                    ActivityCompat.requestPermissions(ApplicationH5Activity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                    }, 101);
                    Toast.makeText(ApplicationH5Activity.this, "没有权限打开相机，请去设置里开启相机和存储权限权限", Toast.LENGTH_SHORT).show();
                }else{
                    H5OpenFileInfo h5OpenFileInfo = JSON.parseObject(jsonUrl, H5OpenFileInfo.class);

                    if(downloadBinder!=null){
                        // Keeps the text from the last slash on, slash included: a path ending in
                        // /docs/offer.pdf gives /offer.pdf, which is passed with the display file
                        // name to the binder.
                        String filename = h5OpenFileInfo.getHttpFilePath().substring(h5OpenFileInfo.getHttpFilePath().lastIndexOf("/"));
                        downloadBinder.startDownload(h5OpenFileInfo.getHttpFilePath(),filename, h5OpenFileInfo.getFileName());
                    }
                }

                }



        }, "SettingAndroid");
        // Set before loadUrl so the first page load's progress reaches the placeholder client.
        setWebChromeClient();


        mWebView.loadUrl(Constant.IP + H5UrlUtil.PURCHASE_OFFER_URL);
    }


    private void setWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // Built from btnName and type as the page left them, so bridge calls made
                    // before the load finished still take effect.
                    paxWebChromeClient = new PaxWebChromeClient(getActivity, txt_title, txt_right, iv_add, btnName);
                    paxWebChromeClient.setType(type);
                    mWebView.setWebChromeClient(paxWebChromeClient);
                }
            }
        });
    }


    private void initSetting() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(false);//Acitivty启动时隐藏垂直滚动条
        WebViewUtils.getInstance().initViewSettings(webSettings);
        WebViewUtils.getInstance().setWebViewClient(mWebView, this, null);
    }



    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 103 is inspected; permissions and results are paired by index, and any
        // denied ones are collected and only logged. Other codes just reach the superclass.
        switch (requestCode) {
            case 103:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (!deniedPermissions.isEmpty()) {
                        Log.e("商机信息", "请前往权限管理开启相机和相册相关权限");
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only once the chrome client exists, so results arriving before the first full
        // load are not handled here.
        if (paxWebChromeClient != null) {
            paxWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_h5_left:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.txt_h5_right:    //右按钮点击，调用h5定义的navigationBarButtonTap
            case R.id.iv_h5_add:    //加号同样调用h5的navigationBarButtonTap
                // Both the text button and the plus icon run the page's navigationBarButtonTap
                // through a javascript: URL, so the page decides what the tap does.
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
        }

    }

}

/*
 * Hosts the material quotation web page in a WebView under a native title bar, with the same
 * "SettingAndroid" bridge for user data, token, server address, title-button label, image type and
 * dialing, plus an openFile call that downloads files. In initView it starts and binds
 * DownloadService, and onDestroy stops and unbinds it. The service's binder arrives asynchronously
 * in the ServiceConnection, and openFile uses it to pass a file URL and names taken from the
 * page's JSON. As in the page setup, a first chrome client is swapped for a PaxWebChromeClient
 * after the first full load. That client then receives the image type and activity results.
 */
package com.example.ylc_gys.ui.main.h5.materialoffer;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.bean.H5OpenFileInfo;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.ui.main.h5.PaxWebChromeClient;
import com.example.ylc_gys.ui.main.h5.download.DownloadService;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.utils.StringUtils;
import com.example.ylc_gys.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialOfferActivity extends Activity implements View.OnClickListener{
    private WebView mWebView;
    private ImageView img_left;
    private TextView txt_title;
    private TextView txt_right;
    private ImageView iv_add;
    /**
     * Image-choice type from the page; held here until the PaxWebChromeClient exists to receive
     * it.
     */
    private String type;
    private String btnName;
    private Activity getActivity;
    private JSONObject json;
    /**
     * Volatile because the UI-thread progress callback assigns it and bridge methods on WebView's
     * background thread read it.
     */
    private volatile PaxWebChromeClient paxWebChromeClient;

    /**
     * Stays null until onServiceConnected runs; openFile drops requests made before then.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Kept so onDestroy can stop the same service that initView started.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initView();
        initSetting();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both steps from initView: the explicit start is stopped and the binding released.
        if (intent!=null) stopService(intent);
        unbindService(connection);
    }

    protected  void initView(){
        getActivity = this;
        img_left=findViewById(R.id.img_h5_left);
        iv_add = findViewById(R.id.iv_h5_add);
        txt_right=findViewById(R.id.txt_h5_right);
        txt_title=findViewById(R.id.txt_h5_title);
        mWebView = findViewById(R.id.h5_webview);
        txt_title.setText("材料报价");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        intent = new Intent(getActivity, DownloadService.class);
        // From Android O onward the service is started with startForegroundService, which expects
        // the service to call startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the binder is delivered later
        // through connection, not returned here.
        bindService(intent,connection,BIND_AUTO_CREATE);
    }

    protected void initData(){
        iv_add.setOnClickListener(this);
        img_left.setOnClickListener(this);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setOnClickListener(this);
        // Attached before the page is loaded so its scripts find SettingAndroid; each method runs
        // on a background thread.
        mWebView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public String getCurrentUser(){
                // A new object is built per call and returned as JSON text containing id and
                // admin.
                json = new JSONObject();
                json.put("id", SPFUtils.getId(getActivity));
                json.put("admin", SPFUtils.getAdmin(getActivity));
                return json.toString();
            }

            @JavascriptInterface
            public String getToken(){
                return SPFUtils.getSpf(getActivity).getString(Constant.TOKEN,"");
            }
            @JavascriptInterface
            public String getIP(){
                return Constant.IP;
            }
            @JavascriptInterface
            public String getCompanyId(){
                return SPFUtils.getCompanyId(getActivity);
            }
            @JavascriptInterface
            public void setNavBarBtnName(String titleBtnName){
                btnName = StringUtils.fmtTitleBtnName(titleBtnName);
                // Posted to the UI thread because views cannot be changed from the bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty name keeps the text's space but hides it and the icon; "+" shows
                        // only the add icon; any other text, e.g. "Save", becomes the right-hand
                        // label.
                        if (StringUtils.isEmpty(btnName)){
                            txt_right.setVisibility(View.INVISIBLE);
                            iv_add.setVisibility(View.GONE);
                        } else if (StringUtils.equalsIgnoreCase("+",btnName)){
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
            public void chooseImage(String chooseType){
                // Saved in the field too, so a type set before the Pax client exists is passed
                // when that client is built.
                type = StringUtils.fmt_H5_string(chooseType);
                if (paxWebChromeClient != null) {
                    paxWebChromeClient.setType(type);
                }
            }

            @JavascriptInterface
            public void makePhoneCall(String phone){
                // Opens the dialer with the number prefilled rather than calling directly.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+StringUtils.fmt_H5_string(phone)));
                startActivity(intent);
            }

            @JavascriptInterface
            public void openFile(String jsonUrl) {
                // The page sends JSON text that is parsed into H5OpenFileInfo; both its file path
                // and its file name are cut down to their last segment before use.
                H5OpenFileInfo h5OpenFileInfo = JSON.parseObject(jsonUrl,H5OpenFileInfo.class);
                if (downloadBinder != null){
                    String httpFilePath = h5OpenFileInfo.getHttpFilePath();
                    // For a path ending in "/files/a.pdf" this gives "/a.pdf" as the second
                    // startDownload argument.
                    String filename = "/" + lastPathSegment(httpFilePath);
                    downloadBinder.startDownload(httpFilePath,filename,lastPathSegment(h5OpenFileInfo.getFileName()));
                }
            }
        }, "SettingAndroid");
        setWebChromeClient();
        mWebView.loadUrl(Constant.IP + H5UrlUtil.MATERIALOFFER_URL);
    }

    /**
     * Keeps only the text after the last '/' or '\' and returns null for null input. For
     * "x/y\z.pdf" the indexes are 1 and 3, so the result starts at 4 and is "z.pdf". With neither
     * separator the index is -1, so the whole string is kept; "." or ".." becomes an empty string.
     */
    private static String lastPathSegment(String name) {
        if (name == null) return null;
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return (".".equals(segment) || "..".equals(segment)) ? "" : segment;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes DownloadService returns a DownloadBinder from onBind; this
            // reference is what openFile checks.
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void setWebChromeClient() {
        // Watches progress only until the first full load, then installs a PaxWebChromeClient
        // built from the title views and the current button name and type, which replaces this
        // client.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100){
                    paxWebChromeClient = new PaxWebChromeClient(getActivity, txt_title, txt_right, iv_add, btnName);
                    paxWebChromeClient.setType(type);
                    mWebView.setWebChromeClient(paxWebChromeClient);
                }
            }
        });
    }

    private void initSetting(){
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(false);
        WebViewUtils.getInstance().initViewSettings(webSettings);
        // Passes this activity and a null third argument when WebViewUtils sets up the
        // WebViewClient.
        WebViewUtils.getInstance().setWebViewClient(mWebView, MaterialOfferActivity.this, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back goes to the previous page in the WebView while history exists; otherwise the
        // default handling finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 103 each non-granted entry is collected by matching index; a denial
            // only produces a log message.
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
                        Log.e("cqcqcq","请前往权限管理开启相机和相册相关权限");
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only once the Pax client exists; earlier results go to the superclass alone.
        if (paxWebChromeClient != null) {
            paxWebChromeClient.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_h5_left:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.txt_h5_right:
                // Both the label and the add icon trigger the page's navigationBarButtonTap, so
                // the action is defined by the page.
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
            case R.id.iv_h5_add:
                mWebView.loadUrl("javascript:navigationBarButtonTap()");
                break;
        }
    }
}

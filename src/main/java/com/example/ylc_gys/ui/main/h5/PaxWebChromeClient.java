/*
 * WebChromeClient that shows page titles in the title bar and serves file inputs.
 * onShowFileChooser keeps the page's callback and starts a GET_CONTENT chooser through the
 * activity. The activity must forward its onActivityResult here, which hands the picked Uri, or
 * null, back to the page and clears the callback. setType must be called before the chooser opens
 * to set its MIME filter.
 */
package com.example.ylc_gys.ui.main.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * H5 页面的标题显示到标题栏；H5 选择文件时打开对应类型的选择器，并把选中的文件交回页面
 */
public class PaxWebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 102;
    private Activity activity;
    private TextView txtTitle;
    /**
     * 由 H5 的 chooseImage 设置，如 image 或 image/*
     */
    private String type;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Delegates to the two-argument constructor; the extra arguments are not stored.
     */
    public PaxWebChromeClient(Activity activity, TextView txtTitle, TextView txtRight, ImageView ivAdd, String btnName) {
        this(activity, txtTitle);
    }

    public PaxWebChromeClient(Activity activity, TextView txtTitle) {
        this.activity = activity;
        this.txtTitle = txtTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Titles starting with http are skipped, so a URL reported as the title does not replace
        // the shown title.
        if (txtTitle != null && title != null && !title.startsWith("http")) {
            txtTitle.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Any pending callback is answered with null first, because WebView expects every callback
        // to receive a value and the new one replaces it.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        String mimeType = type == null || type.isEmpty() ? "*/*" : type.contains("/") ? type : type + "/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
        // Returning true tells WebView that this client took the request and will answer the
        // callback.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // A cancel, a failed result or missing data all send null, which lets the page open the
        // chooser again.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so a later result with the same request code is ignored.
        filePathCallback = null;
    }
}

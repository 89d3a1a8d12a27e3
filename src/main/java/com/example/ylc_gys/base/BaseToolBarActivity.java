/*
 * Screens built on this base share a title bar, a back icon that finishes the activity, a confirm
 * dialog and a progress dialog. Subclasses supply the content layout id, fill their views in
 * initView and load data in initData. Both hooks run at the end of onCreate, after the subclass
 * layout is attached, so findViewById already sees the subclass's views. The progress dialog lives
 * in one shared field: showProgress sets it on the UI thread and dismissProgress clears it.
 */
package com.example.ylc_gys.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.widget.DialogListener;

/**
 * A screen under a title bar (back icon and title): the subclass's layout goes below the bar, then
 * initView and initData run in that order.
 */
public abstract class BaseToolBarActivity extends BaseActivity {
    protected Context mContext;
    protected ImageView mImgLeft;
    private TextView mTxtTitle;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds this activity so anonymous callbacks in subclasses can pass it to Toast and
        // Intent.
        mContext = this;
        setContentView(R.layout.activity_base_toolbar);
        // The subclass layout is attached inside fl_content here, before initView runs; initView
        // would find none of its views if this came later.
        LayoutInflater.from(this).inflate(getContentView(), findViewById(R.id.fl_content), true);
        mImgLeft = findViewById(R.id.img_left);
        mTxtTitle = findViewById(R.id.txt_title);
        mImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected void setTopTitle(String title) {
        mTxtTitle.setText(title);
    }

    protected View findViewByIdImpl(int id) {
        return findViewById(id);
    }

    /**
     * 确认提示框，cancel 为 null 时只关闭
     */
    protected void showAlertTip(String message, final DialogListener ok, final DialogListener cancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is BUTTON_POSITIVE here, so getButton returns the button that was
                        // tapped, and that button is passed to ok.
                        ok.onDialogClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancel != null) {
                            cancel.onDialogClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .show();
    }

    /**
     * 进度框，可在任意线程调用
     */
    protected void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new dialog is stored in the shared field so dismissProgress can close it; a
                // second call overwrites the reference held there.
                mProgressDialog = ProgressDialog.show(BaseToolBarActivity.this, null, message);
            }
        });
    }

    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a dismiss with no prior show, or a second dismiss, do
                // nothing.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
}

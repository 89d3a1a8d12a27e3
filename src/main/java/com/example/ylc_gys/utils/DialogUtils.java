/*
 * Shows a one-button alert and reports every way the alert closes through a single callback.
 */
package com.example.ylc_gys.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * 提示框，关闭时（按钮或返回键）回调 onDialogDismiss
     */
    public static void showConfirm(Activity activity, String title, String message, String button,
                                   final OnDialogClick onDialogClick) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs once for each dismissal, whether from the button, the back key
                        // or code. A null onDialogClick throws NullPointerException here and not
                        // when the dialog is shown.
                        onDialogClick.onDialogDismiss();
                    }
                })
                .show();
    }

    public interface OnDialogClick {
        void onDialogDismiss();
    }
}

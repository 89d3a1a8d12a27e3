/*
 * Callback that passes the clicked view out of a dialog to its owner.
 */
package com.example.ylc_gys.widget;

import android.view.View;

public interface DialogListener {
    void onDialogClick(View view);
}

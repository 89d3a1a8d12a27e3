/*
 * Gives screens a helper that closes the soft keyboard by asking the input method service to hide
 * input for the window's decor view token.
 */
package com.example.ylc_gys.base;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends Activity {

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}

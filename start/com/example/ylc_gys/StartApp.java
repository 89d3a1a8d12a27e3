/*
 * Runs the splash, login and home screens in the order a user meets them, dumping each one to
 * standard output through print and texts. Only the privacy popup's agree button and the logIn
 * helper move it forward. Polling waits hold the dump of the home tab until background loads have
 * filled it, then the home popup is printed from ShadowAlertDialog.
 */
package com.example.ylc_gys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.login.SplashActivity;
import com.example.ylc_gys.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The README's start command, not a test: starts the app at SplashActivity under Robolectric, its
 * host here, against the stand-in backend, and prints what each screen shows: the privacy popup,
 * the login screen, then the home tab after logging in with the account the back office made.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Seeds a released notice and a released news item, so the home tab has content to print.
        backend.publishNotice("通知", "平台将于本周六凌晨维护", true);
        backend.publishNews("行业资讯：钢材价格走势", true);
        System.out.println("Stand-in backend at " + backend.url() + ", account: 企业编号 " + companyNo + ", 手机号 " + PHONE + ", 密码 " + PASSWORD);

        // The window-focus change comes before the privacy popup is read from the application's
        // shadow on the next line.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
        PopupWindow privacy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        print("SplashActivity, first launch: the privacy popup", privacy.getContentView());
        privacy.getContentView().findViewById(R.id.tv_agree).performClick();
        // Idling the main looper for one second runs the delayed work after agreeing, so the next
        // started activity is the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        print("LoginActivity", login.getWindow().getDecorView());

        Intent main = logIn(companyNo, PHONE, PASSWORD);
        final Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the company name and for the published news title, matched by its
                // prefix "行业资讯：", so the dump shows loaded data.
                return text(home, R.id.tv_gs_titlename).length() > 0 && texts(home.getWindow().getDecorView()).contains("行业资讯：");
            }
        });
        print("MainActivity, home tab", home.getWindow().getDecorView());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home popup appears only after the home screen has loaded, so its arrival is
                // polled separately.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("==== MainActivity, home popup ====\n" + shadowOf(popup).getTitle() + "\n" + shadowOf(popup).getMessage()
                + "\n" + popup.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    private static void print(String title, View view) {
        System.out.println("==== " + title + " ====\n" + texts(view));
    }

    /** The visible texts of a view tree, in order, with each empty EditText's hint in brackets. */
    private static String texts(View view) {
        // A hidden view adds nothing, and neither does any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText prints its hint in brackets: an empty field with hint 密码 prints
            // [密码]. Any other text view prints its text.
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? "[" + textView.getHint() + "]" : textView.getText();
            // An empty text adds nothing; any other text adds one line.
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder out = new StringBuilder();
        // The loop condition includes the instanceof check, so a leaf view that is not a TextView
        // yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}

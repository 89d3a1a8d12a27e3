/*
 * Checks the send-code button on the register, reset-password and change-phone screens in one
 * table-driven loop. It covers local phone checks, the captcha dialog and its three exits, the
 * code actually sent with its countdown, and the server's refusal for a phone in the wrong
 * registration state. Each row gives the screen, its phone and button ids, the type string
 * expected in the SMS, an accepted phone, a refused phone and the refusal toast.
 */
package com.example.ylc_gys.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.fragment.settingui.ChangePhoneCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The send-code button of the register, reset-password and change-phone screens.
 */
public class SmsCodeTest extends AppTestBase {

    /**
     * Every screen gets a UserInfo extra carrying PHONE, so one helper can start all three screens
     * the same way.
     */
    private static Activity open(Class<? extends Activity> screen) {
        UserInfo user = new UserInfo();
        user.setPhone(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userInfo", user);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachScreenChecksThePhoneThenSendsItsCodeBehindTheCaptcha() throws Exception {
        Object[][] screens = {
                {RegisterActivity.class, R.id.edit_register_phone, R.id.tv_register_getcode, "ANDROID_REGISTER", "13900000002", PHONE, "该手机号已注册"},
                {ResetPwdActivity.class, R.id.edit_reset_phone, R.id.tv_reset_code, "ANDROID_FORGET_PWD", PHONE, "13900000002", "该手机号未注册"},
                {ChangePhoneCodeActivity.class, R.id.edit_new_phone, R.id.tv_reset_code, "ANDROID_CHANG_PHONE", "13900000003", PHONE, "该手机号已注册"},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) s[0]);
            int phone = (Integer) s[1];
            int button = (Integer) s[2];
            // Clears dialogs left over from earlier rows, so the null check below sees only what
            // this screen created.
            ShadowDialog.reset();
            click(screen, button);
            assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
            // "2345" is not empty, so it passes the empty check, but it must fail the format check
            // without opening a captcha.
            type(screen, phone, "2345");
            click(screen, button);
            assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            type(screen, phone, (String) s[4]);
            click(screen, button);
            // The button is disabled while the captcha is showing, so a second tap cannot open a
            // second dialog.
            assertFalse(screen.findViewById(button).isClickable());
            Dialog captcha = ShadowDialog.getLatestDialog();
            // Calls captchaClose on the page's JavaScript bridge as the captcha page would; the
            // dialog must close and the button become clickable again.
            call(shadowOf((WebView) captcha.findViewById(R.id.webview)).getJavascriptInterface("testInterface"), "captchaClose");
            assertFalse(captcha.isShowing());
            assertTrue(screen.findViewById(button).isClickable());
            click(screen, button);
            // Back-press is the second exit; the looper is idled so the dismissal is handled
            // before the button is checked.
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.findViewById(button).isClickable());
            click(screen, button);
            // The bridge's setVisibility callback is the third exit, and it must also leave the
            // button enabled.
            call(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getJavascriptInterface("testInterface"), "setVisibility");
            assertTrue(screen.findViewById(button).isClickable());

            sendCode(screen, phone, button, (String) s[4]);
            // The SMS recorded for this phone must carry the screen's type string, for example
            // ANDROID_REGISTER on the register screen.
            assertTrue(backend.sms((String) s[4]).contains((String) s[3]));
            // Idling 61 seconds of main-looper time runs past the countdown, after which the
            // button shows its idle label again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("发送验证码", text(screen, button));

            // Now the refused phone: an already-registered number for register and change-phone,
            // an unknown one for reset. The server's message is shown and the label stays at its
            // idle text.
            type(screen, phone, (String) s[5]);
            click(screen, button);
            solveCaptcha();
            waitForToast((String) s[6]);
            assertEquals("发送验证码", text(screen, button));
        }
    }
}

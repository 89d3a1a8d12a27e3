/*
 * Tests the login screen end to end against the stub. They check that a good login stores the
 * session and pre-fills the next login, that each missing input stops at a toast, and that captcha
 * page errors close the dialog. Server rejection and an unreachable server each show their own
 * message, and a 12-digit phone switches the server address.
 */
package com.example.ylc_gys.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginSavesTheSessionOpensMainAndPrefillsNextTime() throws Exception {
        // The stub user is marked linkMan so that the stored flag can be checked as true below.
        backend.user(PHONE).put("linkMan", true);
        assertEquals(MainActivity.class.getName(), logIn(companyNo, PHONE, PASSWORD).getComponent().getClassName());
        // LoginActivity.instance still points at the activity that logged in, and that activity
        // must finish after starting the main screen.
        assertTrue(LoginActivity.instance.isFinishing());

        SharedPreferences spf = SPFUtils.getSpf(LoginActivity.instance);
        assertFalse(spf.getString(Constant.TOKEN, "").isEmpty());
        // "c1" and "u1" are the ids the fresh stub gives its first company and user.
        assertEquals("c1", SPFUtils.getCompanyId(LoginActivity.instance));
        assertEquals("u1", SPFUtils.getId(LoginActivity.instance));
        assertTrue(SPFUtils.getAdmin(LoginActivity.instance));
        assertTrue(SPFUtils.getLinkMan(LoginActivity.instance));

        // A second LoginActivity reads the saved company number and phone back into its fields.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(companyNo, text(again, R.id.et_enterprise_code));
        assertEquals(PHONE, text(again, R.id.et_phone));
        EditText password = again.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click of the toggle switches the masking, so two clicks bring back the masked
        // state.
        click(again, R.id.tb_show_pwd);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(again, R.id.tb_show_pwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void eachMissingInputGivesItsToastAndSendsNothing() {
        // Each row holds the company number, phone, password, agree flag ("" means not agreed) and
        // the expected toast. The "  " password shows that whitespace-only input counts as
        // missing.
        String[][] cases = {
                {"", PHONE, PASSWORD, "true", "请输入企业编号"},
                {companyNo, "", PASSWORD, "true", "请输入手机号"},
                {companyNo, PHONE, "  ", "true", "请输入密码"},
                {companyNo, PHONE, PASSWORD, "", "请您同意《云企购服务协议》与《云企购隐私协议》"},
        };
        for (String[] c : cases) {
            submitLogin(c[0], c[1], c[2], !c[3].isEmpty());
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // No dialog means the captcha was never opened, so no login request could have been
            // sent.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void tapOutsideHidesTheKeyboardAndAPageErrorClosesTheCaptcha() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        phone.requestFocus();
        InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phone, 0);
        click(login, R.id.ll_layout);
        // A click on the outer layout must hide the soft keyboard that was just shown.
        assertFalse(shadowOf(imm).isSoftInputVisible());

        submitLogin(companyNo, PHONE, PASSWORD, true);
        Dialog captcha = ShadowDialog.getLatestDialog();
        WebView webView = captcha.findViewById(R.id.webview);
        // The error is delivered through the client that the captcha WebView installed, as the
        // WebView would deliver it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", Constant.IP);
        assertFalse(captcha.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = submitLogin(companyNo, PHONE, "wrong-password", true);
        // With the captcha solved, the stub rejects the wrong password and its message is shown as
        // the toast.
        solveCaptcha();
        waitForToast("企业编号、手机号或密码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void unreachableServerShowsConnectFail() throws Exception {
        submitLogin(companyNo, PHONE, PASSWORD, true);
        // The key must be fetched while the stub is still running, because captchaKey asks the
        // stub's page for it.
        String key = captchaKey();
        backend.stop();
        // The captcha can still be solved because that check looks only at the stored URL, so the
        // following login request hits a stopped server.
        solveCaptcha(key);
        waitForToast("该地址错误或无法连接，请重试！");
    }

    @Test
    public void twelveDigitPhoneSwitchesTheServerAndDropsTheKey() throws Exception {
        // Putting 9 in front of the 11-digit phone makes 12 digits, and the leading 9 picks the
        // server entry "9".
        LoginActivity login = submitLogin(companyNo, "9" + PHONE, PASSWORD, true);
        String server9 = Constant.getIP().get("9").getDevelopIp();
        assertEquals("9", Constant.ACTIVE_IP);
        assertEquals(server9, Constant.IP);
        assertEquals(server9, LoginActivity.IP);
        assertNotEquals(backend.url(), Constant.IP);
        Field phone = LoginActivity.class.getDeclaredField("phone");
        phone.setAccessible(true);
        // The private phone field keeps the number without the leading server digit.
        assertEquals(PHONE, phone.get(login));
        // The captcha dialog holds the chosen address; the captcha is not solved, so nothing is sent there.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Drives the registration screen under Robolectric against the inherited backend. It runs a full
 * sign-up with a real SMS code that ends in a login, an ordered table of local validation
 * failures, server-side rejections, and the two agreement links. Each case opens its own
 * RegisterActivity through open(), so typed text and checkbox state never carry over between
 * cases.
 */
package com.example.ylc_gys.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.SecretAgreementActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ServiceAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {
    /**
     * Phone number for the new account: the code request, the registration and the backend.sms
     * lookup all key on it. SmsCodeTest uses the same number as one the register screen accepts.
     */
    private static final String NEW_PHONE = "13900000002";

    /**
     * setup() runs create, start and resume, so the views can take typing as soon as this returns.
     */
    private RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Types all five fields in the order name, phone, code, password, confirmation. An empty
     * string leaves a field empty, which the validation table relies on.
     */
    private static void fill(RegisterActivity register, String name, String phone, String code, String pwd, String qrpwd) {
        type(register, R.id.edit_register_name, name);
        type(register, R.id.edit_register_phone, phone);
        type(register, R.id.edit_register_code, code);
        type(register, R.id.edit_register_pwd, pwd);
        type(register, R.id.edit_register_qrpwd, qrpwd);
    }

    @Test
    public void registerWithTheSmsCodeThenTheNewAccountLogsIn() throws Exception {
        RegisterActivity register = open();
        assertEquals("注册", text(register, R.id.txt_title));
        // The code is requested through the screen's own send-code button, so the later submit
        // carries the code the backend actually issued.
        String code = sendCode(register, R.id.edit_register_phone, R.id.tv_register_getcode, NEW_PHONE);
        fill(register, "新公司", NEW_PHONE, code, "password1", "password1");
        click(register, R.id.cb_agreen);
        click(register, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());

        // After registration, the digits of the backend's message for NEW_PHONE serve as the
        // company number. Logging in with it and reaching MainActivity proves the new account
        // works.
        String newCompanyNo = digits(backend.sms(NEW_PHONE));
        assertEquals(MainActivity.class.getName(), logIn(newCompanyNo, NEW_PHONE, "password1").getComponent().getClassName());
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        // Each row is name, phone, code, password, confirmation and the expected toast. Every row
        // breaks exactly one thing, so the toast names the first failing check. The first row
        // leaves everything empty and the agreement box unticked, yet expects the agreement toast,
        // so that check runs before all field checks.
        String[][] cases = {
                {"", "", "", "", "", "请您同意《云企购服务协议》与《云企购隐私协议》"},
                {"", NEW_PHONE, "123456", "password1", "password1", "请输入公司名称"},
                {"新公司", "", "123456", "password1", "password1", "请输入手机号码"},
                {"新公司", "12345", "123456", "password1", "password1", "请输入正确手机号"},
                {"新公司", NEW_PHONE, "", "password1", "password1", "请输入验证码"},
                {"新公司", NEW_PHONE, "12345", "password1", "password1", "请输入6位验证码"},
                {"新公司", NEW_PHONE, "123456", "", "password1", "请设置登录密码"},
                {"新公司", NEW_PHONE, "123456", "pass", "pass", "请设置8位登录密码"},
                {"新公司", NEW_PHONE, "123456", "password1", "", "请再次输入登录密码"},
                {"新公司", NEW_PHONE, "123456", "password1", "password2", "两次输入密码不一致"},
        };
        for (int i = 0; i < cases.length; i++) {
            RegisterActivity register = open();
            String[] c = cases[i];
            fill(register, c[0], c[1], c[2], c[3], c[4]);
            // Only the first row leaves the agreement box unticked; every other row ticks it so
            // the field checks are reached.
            if (i > 0) {
                click(register, R.id.cb_agreen);
            }
            click(register, R.id.btn_register);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertFalse(register.isFinishing());
        }
        // No row may reach the network; any recorded request would mean a check let invalid input
        // through.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void wrongSmsCodeAndAFailedRequestAreShown() throws Exception {
        RegisterActivity register = open();
        String code = sendCode(register, R.id.edit_register_phone, R.id.tv_register_getcode, NEW_PHONE);
        // Picks a six-digit code that cannot equal the issued one: 111111 if the real code is
        // 000000, otherwise 000000.
        fill(register, "新公司", NEW_PHONE, code.equals("000000") ? "111111" : "000000", "password1", "password1");
        click(register, R.id.cb_agreen);
        click(register, R.id.btn_register);
        waitForToast("短信验证码错误");
        assertFalse(register.isFinishing());

        // With the backend stopped, pressing register again on the still-filled form fails at the
        // network level. The screen shows the generic failure toast and stays open.
        backend.stop();
        click(register, R.id.btn_register);
        waitForToast("注册失败");
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        RegisterActivity register = open();
        click(register, R.id.login_tv_agreement);
        // getNextStartedActivity pops started intents in order, so each assertion checks the page
        // opened by the click just before it.
        assertEquals(SecretAgreementActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        click(register, R.id.login_tv_service_agreement);
        assertEquals(ServiceAgreementActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Exercises the forgot-password screen with a full reset using a real SMS code; afterwards the new
 * password logs in and the old one is refused. It also checks an ordered table of local validation
 * failures that must send nothing, and a wrong-code reply from the server. Each case opens a fresh
 * ResetPwdActivity, and submit fills the form and presses the button in one step.
 */
package com.example.ylc_gys.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPwdActivityTest extends AppTestBase {

    private ResetPwdActivity open() {
        return Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
    }

    /**
     * The fields are company number, phone, code, password and confirmation. The final button
     * press triggers validation, so callers can read the toast right after.
     */
    private static void submit(ResetPwdActivity reset, String companyNo, String phone, String code, String pwd, String qrpwd) {
        type(reset, R.id.edit_reset_enterprisecode, companyNo);
        type(reset, R.id.edit_reset_phone, phone);
        type(reset, R.id.edit_reset_code, code);
        type(reset, R.id.edit_reset_pwd, pwd);
        type(reset, R.id.edit_reset_qrpwd, qrpwd);
        click(reset, R.id.btn_reset_submit);
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLongerDoes() throws Exception {
        ResetPwdActivity reset = open();
        assertEquals("忘记密码", text(reset, R.id.txt_title));
        String code = sendCode(reset, R.id.edit_reset_phone, R.id.tv_reset_code, PHONE);
        submit(reset, companyNo, PHONE, code, "newpassword", "newpassword");
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());

        assertEquals(MainActivity.class.getName(), logIn(companyNo, PHONE, "newpassword").getComponent().getClassName());
        // Logging in with the original PASSWORD after the reset must pass the captcha and then be
        // refused with the credentials error.
        submitLogin(companyNo, PHONE, PASSWORD, true);
        solveCaptcha();
        waitForToast("企业编号、手机号或密码错误");
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        // Rows use the register table's layout with the company number first; each row keeps
        // earlier fields valid and breaks one. For example, "12345" has five digits and trips the
        // six-digit company-number check before the phone is looked at.
        String[][] cases = {
                {"", PHONE, "123456", "password1", "password1", "请输入企业编号"},
                {"12345", PHONE, "123456", "password1", "password1", "请输入6位企业编号"},
                {"100001", "", "123456", "password1", "password1", "请输入手机号码"},
                {"100001", "1380000", "123456", "password1", "password1", "请输入正确手机号"},
                {"100001", PHONE, "", "password1", "password1", "请输入验证码"},
                {"100001", PHONE, "12345", "password1", "password1", "请输入6位验证码"},
                {"100001", PHONE, "123456", "", "password1", "请设置登录密码"},
                {"100001", PHONE, "123456", "pass", "pass", "请设置8位登录密码"},
                {"100001", PHONE, "123456", "password1", "", "请再次输入登录密码"},
                {"100001", PHONE, "123456", "password1", "password2", "两次输入密码不一致"},
        };
        for (String[] c : cases) {
            ResetPwdActivity reset = open();
            submit(reset, c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertFalse(reset.isFinishing());
        }
        // The backend must have seen no request at all, not even a code request.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws Exception {
        ResetPwdActivity reset = open();
        String code = sendCode(reset, R.id.edit_reset_phone, R.id.tv_reset_code, PHONE);
        // Same choice as in registration: a six-digit code guaranteed to differ from the issued
        // one.
        submit(reset, companyNo, PHONE, code.equals("000000") ? "111111" : "000000", "newpassword", "newpassword");
        waitForToast("短信验证码错误");
        assertFalse(reset.isFinishing());
    }
}

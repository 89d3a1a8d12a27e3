/*
 * Tests the change-phone screen against the test backend. A verified new number ends the session
 * and becomes the login. Bad input is rejected on the device without a request. A wrong code or an
 * unreadable reply leaves both the screen and the stored number as they were. Each test reaches
 * the screen as a user does, through the settings tab of a logged-in main screen.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

public class ChangePhoneCodeActivityTest extends AppTestBase {
    /**
     * Must differ from PHONE, so that the final login proves the backend really swapped the
     * number.
     */
    private static final String NEW_PHONE = "13900000003";

    /** Logs in and opens the screen from the settings tab. */
    private ChangePhoneCodeActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(companyNo, PHONE, PASSWORD)).setup().get();
        click(main, R.id.tv_tab_setting);
        // The screen is built from the intent the settings tab started, so it receives whatever
        // extras the app itself passes.
        Intent intent = clickUntilStarted(main, R.id.tv_change_phone);
        return Robolectric.buildActivity(ChangePhoneCodeActivity.class, intent).setup().get();
    }

    @Test
    public void newPhoneReplacesTheOldAndLogsIn() throws Exception {
        ChangePhoneCodeActivity change = open();
        assertEquals(PHONE, text(change, R.id.tv_old_phone));
        // sendCode yields the code that the later submit accepts, so the test never guesses it.
        String code = sendCode(change, R.id.edit_new_phone, R.id.tv_reset_code, NEW_PHONE);
        type(change, R.id.edit_verification_code, code);
        click(change, R.id.btn_reset_submit);
        waitForToast("修改成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(change.isFinishing());
        // Success must also finish the main screen through its static maininstance, leaving no
        // screen of the old session behind.
        assertTrue(MainActivity.maininstance.isFinishing());

        // Logging in with the new number must reach MainActivity, which shows the backend stored
        // the change.
        assertEquals(MainActivity.class.getName(), logIn(companyNo, NEW_PHONE, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void checksTheInputAndAWrongCodeChangesNothing() throws Exception {
        ChangePhoneCodeActivity change = open();
        // A volume key is not back; after it, the send-code button must still be clickable.
        change.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(change.findViewById(R.id.tv_reset_code).isClickable());
        // Each case is phone, code, expected toast, checked in order: empty phone, empty code,
        // then a five-digit code.
        String[][] cases = {{"", "123456", "请输入手机号码"}, {NEW_PHONE, "", "请输入验证码"}, {NEW_PHONE, "12345", "请输入6位验证码"}};
        for (String[] c : cases) {
            type(change, R.id.edit_new_phone, c[0]);
            type(change, R.id.edit_verification_code, c[1]);
            click(change, R.id.btn_reset_submit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // All three cases are refused on the device, so no changePhone request may reach the
        // backend.
        assertFalse(backend.requests().contains("POST /api/sys/user/changePhone"));

        String code = sendCode(change, R.id.edit_new_phone, R.id.tv_reset_code, NEW_PHONE);
        // Picks a six-digit code certain to differ from the issued one: 000000, or 111111 if
        // 000000 was issued.
        type(change, R.id.edit_verification_code, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.btn_reset_submit);
        waitForToast("短信验证码错误");
        assertFalse(change.isFinishing());
        assertEquals(PHONE, backend.user(PHONE).getString("phone"));
    }

    @Test
    public void unreadableReplyIsShownAsAFailure() throws Exception {
        // For this path only, the backend answers 502 with an HTML body; the screen must show the
        // failure toast and stay open.
        alter("/api/sys/user/changePhone", r -> new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        ChangePhoneCodeActivity change = open();
        type(change, R.id.edit_verification_code, sendCode(change, R.id.edit_new_phone, R.id.tv_reset_code, NEW_PHONE));
        click(change, R.id.btn_reset_submit);
        waitForToast("修改失败");
        assertFalse(change.isFinishing());
    }
}

/*
 * Covers the settings tab and the screens behind it. Each row opens its screen with the current
 * user, and personal information shows name, masked phone, gender and the contact-person rows. The
 * edit screen saves to the backend and shows the result, and cancellation either ends the session
 * or shows the server's or a generic error. Each next screen is built from the intent the previous
 * one recorded, so every step goes through a real lifecycle.
 */
package com.example.ylc_gys.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.login.LoginActivity;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.AboutActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ChangePhoneCodeActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.PersonalInformationActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.PersonalInformationEditActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.UserGuideActivity;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;

public class SettingFragmentTest extends AppTestBase {

    /**
     * Makes the company complete and audited, logs in, opens MainActivity with the intent the
     * login produced, and switches to the settings tab.
     */
    private MainActivity settings() throws Exception {
        completeCompany(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(companyNo, PHONE, PASSWORD)).setup().get();
        click(main, R.id.tv_tab_setting);
        return main;
    }

    private PersonalInformationActivity personalInformation() throws Exception {
        // The intent started by the row is replayed into a new PersonalInformationActivity, so the
        // user extra arrives just as the row sent it.
        Intent intent = clickUntilStarted(settings(), R.id.tv_personal_information);
        return Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup().get();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensWithTheCurrentUser() throws Exception {
        MainActivity main = settings();
        Intent personal = clickUntilStarted(main, R.id.tv_personal_information);
        assertEquals(PersonalInformationActivity.class.getName(), className(personal));
        // The personal-information row passes the logged-in user, whose phone must equal PHONE.
        assertEquals(PHONE, ((UserInfo) personal.getSerializableExtra("userInfo")).getPhone());
        Intent change = clickUntilStarted(main, R.id.tv_change_phone);
        assertEquals(ChangePhoneCodeActivity.class.getName(), className(change));
        // "u1" is the id the change-phone row's user carries for the logged-in account.
        assertEquals("u1", ((UserInfo) change.getSerializableExtra("userInfo")).getId());
        assertEquals(UserGuideActivity.class.getName(), className(clickUntilStarted(main, R.id.tv_user_guide)));
        assertEquals(AboutActivity.class.getName(), className(clickUntilStarted(main, R.id.tv_about)));
    }

    @Test
    public void personalInformationShowsLinkManRowsAndGenderByTheUser() throws Exception {
        // The backend user becomes a contact person with a name and FEMALE gender before login, so
        // the info screen's values come from the server.
        backend.user(PHONE).fluentPut("realname", "张三").fluentPut("gender", "FEMALE").put("linkMan", true);
        PersonalInformationActivity info = personalInformation();
        assertEquals("个人信息", text(info, R.id.txt_title));
        assertEquals("张三", text(info, R.id.tv_setting_name));
        // The middle four digits of the phone are masked, giving 138****0001.
        assertEquals("138****0001", text(info, R.id.tv_setting_phone));
        assertEquals("女", text(info, R.id.tv_setting_sex));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_area).getVisibility());
        waitFor(() -> ((ImageView) info.findViewById(R.id.img_head)).getDrawable() != null);
        ImageView head = info.findViewById(R.id.img_head);
        Field model = head.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        // The head image's request model, read by the same reflection as the home banner, must be
        // the ic_head resource.
        assertEquals(R.drawable.ic_head, model.get(head.getTag()));

        // Clears the stored contact-person flag; the next screen, opened with a hand-built MALE
        // user, must hide the area, industry and duty rows.
        SPFUtils.putLinkMan(info, false);
        UserInfo user = new UserInfo();
        user.setPhone(PHONE);
        user.setGender("MALE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class).putExtra("userInfo", user);
        PersonalInformationActivity other = Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup().get();
        assertEquals("男", text(other, R.id.tv_setting_sex));
        for (int row : new int[]{R.id.ll_area, R.id.ll_industry, R.id.ll_duty}) {
            assertEquals(View.GONE, other.findViewById(row).getVisibility());
        }
        // A UserInfo with no phone must leave the phone field empty.
        PersonalInformationActivity noPhone = Robolectric.buildActivity(PersonalInformationActivity.class, intent.putExtra("userInfo", new UserInfo())).setup().get();
        assertEquals("", text(noPhone, R.id.tv_setting_phone));
    }

    @Test
    public void editSavesNameAndGenderThenShowsThem() throws Exception {
        PersonalInformationActivity info = personalInformation();
        click(info, R.id.btn_personal_information);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(PersonalInformationEditActivity.class.getName(), className(intent));
        // Opening the editor finishes the info screen, so the saved values can only be seen on the
        // new screen started after saving.
        assertTrue(info.isFinishing());

        PersonalInformationEditActivity edit = Robolectric.buildActivity(PersonalInformationEditActivity.class, intent).setup().get();
        type(edit, R.id.et_realname, "李四");
        click(edit, R.id.rb_female);
        click(edit, R.id.btn_save);
        waitForToast("保存成功");
        assertEquals("李四", backend.user(PHONE).getString("realname"));
        assertEquals("FEMALE", backend.user(PHONE).getString("gender"));
        // After saving, the editor starts a new info screen; built from that intent, it must show
        // the new name and gender.
        PersonalInformationActivity saved = Robolectric.buildActivity(PersonalInformationActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals("李四", text(saved, R.id.tv_setting_name));
        assertEquals("女", text(saved, R.id.tv_setting_sex));
    }

    /**
     * Confirms the warning whose message starts with "注销后", then waits for the progress dialog to
     * appear and close, which marks the request as finished whatever its outcome.
     */
    private void cancelAccount(PersonalInformationActivity info) throws Exception {
        click(info, R.id.btn_Cancellation);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().startsWith("注销后"));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() throws Exception {
        PersonalInformationActivity info = personalInformation();
        cancelAccount(info);
        // Success finishes the screen and opens login; a later login passes the captcha and is
        // refused with the cancelled-account message.
        waitFor(() -> info.isFinishing());
        assertEquals(LoginActivity.class.getName(), className(shadowOf(info).getNextStartedActivity()));

        submitLogin(companyNo, PHONE, PASSWORD, true);
        solveCaptcha();
        waitForToast("该账户已注销");
    }

    @Test
    public void cancellationErrorShowsTheServersMessage() throws Exception {
        // A contact person cannot be cancelled: the server's message is shown, the screen stays
        // open and the backend user is not stopped.
        backend.user(PHONE).put("linkMan", true);
        PersonalInformationActivity info = personalInformation();
        cancelAccount(info);
        waitForToast("企业联络员不能注销，请先更换联络员");
        assertFalse(info.isFinishing());
        assertFalse(backend.user(PHONE).getBooleanValue("stopped"));
    }

    @Test
    public void emptyCancellationReplyShowsAnError() throws Exception {
        // An empty reply from the cancellation endpoint must produce the generic system-error
        // toast and keep the screen open.
        alter("/api/sys/user/stopAccount", r -> new MockResponse());
        PersonalInformationActivity info = personalInformation();
        cancelAccount(info);
        waitForToast("系统异常");
        assertFalse(info.isFinishing());
    }
}

/*
 * Drives the settings screens under Robolectric. It checks the about screen's texts and toasts and
 * the two agreement screens it starts. Then, for each web-page screen, it checks the URL loaded
 * first, back handling against the web history, and the title the page pushes. For the agreement
 * pages it also checks the script bridge they expose.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.main.h5.JavaFuckJSInterfaceUtil;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class AboutAndWebPagesTest extends AppTestBase {

    @Test
    public void aboutShowsVersionServerAndQrCodeAndOpensTheAgreements() {
        // setup() runs create, start and resume, so views and click listeners exist before the
        // first click.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(about, R.id.txt_title));
        assertEquals("当前版本：V1.0.0(正式版)", text(about, R.id.tv_appVersionName));
        assertNotNull(((ImageView) about.findViewById(R.id.iv_logo)).getDrawable());
        // From here on, Robolectric makes startActivity fail for an intent no declared activity
        // answers, so the two agreement clicks also prove both screens are registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(about, R.id.tv_feedback);
        // The feedback and new-version entries start nothing and only toast; ShadowToast keeps the
        // latest one, so each assertion reads what the click just made.
        assertEquals("意见反馈", ShadowToast.getTextOfLatestToast());
        click(about, R.id.tv_new_version);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        click(about, R.id.tv_service_agreement);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // privacy-policy click.
        assertEquals(ServiceAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        click(about, R.id.tv_privacy_policy);
        assertEquals(SecretAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPagesLoadTheirUrlWalkHistoryOnBackAndShowThePageTitle() {
        // The stored company id is what the bridge's getCompanyId must return later in the loop.
        SPFUtils.putCompanyId(RuntimeEnvironment.getApplication(), "c1");
        // Each row holds the screen class, the toolbar title expected first, and the URL the
        // WebView must load on start.
        Object[][] pages = {
                {UserGuideActivity.class, "用户指南", Constant.IP + "/app#/pages/setting/userGuide/index"},
                {SecretAgreementActivity.class, "隐私政策", "https://www.portal.example/agreement/supplierPrivacyAgreement.html"},
                {ServiceAgreementActivity.class, "服务协议", "https://www.portal.example/agreement/supplierServiceAgreement.html"},
        };
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            BaseToolBarActivity page = Robolectric.buildActivity((Class<? extends BaseToolBarActivity>) p[0]).setup().get();
            assertEquals(p[1], text(page, R.id.txt_title));
            WebView webView = page.findViewById(R.id.webview);
            ShadowWebView web = shadowOf(webView);
            assertEquals(p[2], web.getLastLoadedUrl());

            // While the WebView reports history, both the toolbar arrow and the hardware back key
            // must go back a page instead of finishing, so two goBack calls are counted and the
            // screen stays open.
            web.setCanGoBack(true);
            click(page, R.id.img_left);
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(2, web.getGoBackInvocations());
            assertFalse(page.isFinishing());
            web.setCanGoBack(false);
            click(page, R.id.img_left);
            assertTrue(page.isFinishing());

            // Only the two agreement screens are checked for the bridge and for a title pushed by
            // the page.
            if (p[0] != UserGuideActivity.class) {
                JavaFuckJSInterfaceUtil bridge = (JavaFuckJSInterfaceUtil) web.getJavascriptInterface("SettingAndroid");
                assertEquals(Constant.IP, bridge.getIP());
                assertEquals("c1", bridge.getCompanyId());
                // The load reports 100 percent before the title arrives, as in a finished load;
                // the toolbar must then show the page's own title instead of the fixed one.
                web.getWebChromeClient().onProgressChanged(webView, 100);
                web.getWebChromeClient().onReceivedTitle(webView, "协议全文");
                assertEquals("协议全文", text(page, R.id.txt_title));
            }
        }
    }
}

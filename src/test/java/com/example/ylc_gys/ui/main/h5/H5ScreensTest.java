/*
 * Tests the web-page (H5) screens. It checks each home-menu entry's URL and title, and the
 * SettingAndroid bridge that gives the page the user, token, server and company and lets it drive
 * the title bar, dial and pick images. It also checks that the news page hands out the token only
 * on the server's origin, and that the file chooser keeps an image type set before the page
 * loaded. Bridge methods are called by name through call, as the page's script would call them.
 */
package com.example.ylc_gys.ui.main.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ConsultingDetailsActivity;
import com.example.ylc_gys.ui.main.h5.employee.EmployeeActivity;
import com.example.ylc_gys.ui.main.h5.invoiceregister.InvoiceRegisterActivity;
import com.example.ylc_gys.ui.main.h5.materialoffer.MaterialOfferActivity;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;
import com.example.ylc_gys.ui.main.h5.solution.SolutionActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class H5ScreensTest extends AppTestBase {

    /**
     * Every H5 screen here uses the view id h5_webview, so one helper reaches each screen's
     * WebView shadow.
     */
    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.h5_webview));
    }

    @Test
    public void eachMenuItemOpensItsPageUnderItsTitle() throws Exception {
        completeCompany(true);
        MainActivity main = home();
        // urls and names are parallel: menu position i must open Constant.IP + urls[i] under the
        // string names[i]. For example, position 0 opens OPPORTUNITY_URL titled
        // business_information.
        String[] urls = {H5UrlUtil.OPPORTUNITY_URL, H5UrlUtil.PURCHASE_OFFER_URL, H5UrlUtil.REPORT_URL, H5UrlUtil.MATERIALOFFER_URL,
                H5UrlUtil.CONTRACMANAGE_URL, H5UrlUtil.DELIVERYNOTICE_URL, H5UrlUtil.INVOICEREGISTER_URL, H5UrlUtil.EMPLOYEE_URL,
                H5UrlUtil.PROPAGANDA_URL, H5UrlUtil.SOLUTION_URL, H5UrlUtil.SCOPE_URL};
        int[] names = {R.string.business_information, R.string.business_purchase_quotation, R.string.reported_confirmation,
                R.string.material_price, R.string.contract_management, R.string.delivery_notice, R.string.invoice_register,
                R.string.company_employees, R.string.company_propaganda, R.string.industry_solutions, R.string.scope_business};
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < urls.length; i++) {
            // findViewHolderForAdapterPosition returns null for a row not laid out, so all eleven
            // rows must be on screen.
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            assertEquals(main.getString(names[i]), text(page, R.id.txt_h5_title));
            assertEquals(Constant.IP + urls[i], web(page).getLastLoadedUrl());
        }
    }

    @Test
    public void bridgeGivesUserTokenAndServerAndDrivesTheTitleBar() throws Exception {
        // The user id, admin flag, company id and token are stored before the screen is built. The
        // token is written straight to the preferences under Constant.TOKEN.
        SPFUtils.putId(RuntimeEnvironment.getApplication(), "u1");
        SPFUtils.putAdmin(RuntimeEnvironment.getApplication(), true);
        SPFUtils.putCompanyId(RuntimeEnvironment.getApplication(), "c1");
        SPFUtils.getSpf(RuntimeEnvironment.getApplication()).edit().putString(Constant.TOKEN, "token-1").commit();
        EmployeeActivity page = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        WebView webView = page.findViewById(R.id.h5_webview);
        Object bridge = web(page).getJavascriptInterface("SettingAndroid");

        // getCurrentUser answers with a JSON string; the test reads its id and admin fields.
        JSONObject user = JSONObject.parseObject((String) call(bridge, "getCurrentUser"));
        assertEquals("u1", user.getString("id"));
        assertTrue(user.getBooleanValue("admin"));
        assertEquals("token-1", call(bridge, "getToken"));
        assertEquals(Constant.IP, call(bridge, "getIP"));
        assertEquals("c1", call(bridge, "getCompanyId"));

        // An empty name hides the text button as INVISIBLE, which keeps its space, and removes the
        // icon as GONE.
        call(bridge, "setNavBarBtnName", "");
        assertEquals(View.INVISIBLE, page.findViewById(R.id.txt_h5_right).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_h5_add).getVisibility());
        // "+" shows the icon instead of text; tapping it loads a javascript: URL that calls
        // navigationBarButtonTap on the page.
        call(bridge, "setNavBarBtnName", "+");
        assertEquals(View.GONE, page.findViewById(R.id.txt_h5_right).getVisibility());
        click(page, R.id.iv_h5_add);
        assertEquals("javascript:navigationBarButtonTap()", web(page).getLastLoadedUrl());
        // Any other name is shown as text with its JSON quotes stripped, so "\"保存\"" shows 保存.
        call(bridge, "setNavBarBtnName", "\"保存\"");
        assertEquals(View.GONE, page.findViewById(R.id.iv_h5_add).getVisibility());
        assertEquals("保存", text(page, R.id.txt_h5_right));
        // Loading about:blank first makes the next assertion prove that the text button's tap
        // loaded the call again, not that the earlier load is being reread.
        webView.loadUrl("about:blank");
        click(page, R.id.txt_h5_right);
        assertEquals("javascript:navigationBarButtonTap()", web(page).getLastLoadedUrl());

        call(bridge, "makePhoneCall", "13800000001");
        Intent dial = shadowOf(page).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in as a tel: URI; nothing is
        // called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        web(page).getWebChromeClient().onProgressChanged(webView, 100);
        web(page).getWebChromeClient().onReceivedTitle(webView, "员工列表");
        assertEquals("员工列表", text(page, R.id.txt_h5_title));
        call(bridge, "chooseImage", "image");
        final Uri[][] chosen = new Uri[1][];
        web(page).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/1");
        // The picked URI comes back through onActivityResult and must reach the page's callback as
        // a one-element array.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
    }

    @Test
    public void newsPageGivesTheTokenOnlyOnTheServersOrigin() throws Exception {
        SPFUtils.getSpf(RuntimeEnvironment.getApplication()).edit().putString(Constant.TOKEN, "token-1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingDetailsActivity.class).putExtra("id", "n7");
        ConsultingDetailsActivity page = Robolectric.buildActivity(ConsultingDetailsActivity.class, intent).setup().get();
        assertEquals(Constant.IP + H5UrlUtil.CONSUITING_URL + "n7", web(page).getLastLoadedUrl());
        Object bridge = web(page).getJavascriptInterface("SettingAndroid");
        assertEquals("token-1", call(bridge, "getToken"));
        ((WebView) page.findViewById(R.id.h5_webview)).loadUrl("https://other.example/news");
        assertEquals("", call(bridge, "getToken"));
    }

    @Test
    public void imageTypeChosenBeforeThePageHasLoadedIsKeptAndAnEarlyResultIgnored() throws Exception {
        // Each screen is built without intent extras.
        Class<?>[] screens = {ConsultingDetailsActivity.class, InvoiceRegisterActivity.class, SolutionActivity.class,
                ScopeActivity.class, MaterialOfferActivity.class, ApplicationH5Activity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            WebView webView = page.findViewById(R.id.h5_webview);
            // The type is chosen before the load completes. A canceled result with no data then
            // arrives before any chooser was shown; it must be ignored without clearing that type.
            call(web(page).getJavascriptInterface("SettingAndroid"), "chooseImage", "image");
            shadowOf(page).callOnActivityResult(PaxWebChromeClient.FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            web(page).getWebChromeClient().onProgressChanged(webView, 100);
            web(page).getWebChromeClient().onShowFileChooser(webView, null, null);
            Intent pick = shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", pick.getType());
        }
    }
}

/*
 * Tests the more-news list with its detail page, and the company edit screen reached from the home
 * popup. Only released news is listed, and a row opens its web page by id. A saved company record
 * changes which popup the home screen shows next. A failed save keeps the editor open.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.h5.H5UrlUtil;
import com.example.ylc_gys.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsAndCompanyEditTest extends AppTestBase {

    @Test
    public void moreNewsListsReleasedNewsAndOpensTheDetail() throws Exception {
        completeCompany(true);
        // This unreleased draft must be left out, so the list is expected to hold exactly one
        // item.
        backend.publishNews("未发布的草稿", false);
        String id = backend.publishNews("钢材价格走势", true);
        MainActivity main = home();
        click(main, R.id.tv_consulting_more);
        MoreConsultationActivity more = Robolectric.buildActivity(MoreConsultationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = more.findViewById(R.id.recycler_more_consulting);
        // The news arrive after the screen is set up, so the test waits until the one item exists
        // and its row is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // text looks up the row's own view id, so the title is read from the row view itself.
        assertEquals("钢材价格走势", text(more, list.findViewHolderForAdapterPosition(0).itemView.getId()));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        // The detail screen is keyed by the "id" extra, which must equal the id the backend gave
        // when publishing.
        assertEquals(id, intent.getStringExtra("id"));
        ConsultingDetailsActivity detail = Robolectric.buildActivity(ConsultingDetailsActivity.class, intent).setup().get();
        // The URL is Constant.IP + CONSUITING_URL + id; for id "n7" it ends in CONSUITING_URL
        // followed by "n7".
        assertEquals(Constant.IP + H5UrlUtil.CONSUITING_URL + id, shadowOf((WebView) detail.findViewById(R.id.h5_webview)).getLastLoadedUrl());
    }

    /** Opens the edit screen the way the home popup does. */
    private CompanyInformationEditActivity edit() throws Exception {
        MainActivity main = home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The popup's positive button is the only route to the editor that this helper uses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return Robolectric.buildActivity(CompanyInformationEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savedCompanyRecordEndsTheCompanyInfoPopup() throws Exception {
        CompanyInformationEditActivity edit = edit();
        // The name field is filled in from the existing company record.
        assertEquals("测试公司", text(edit, R.id.et_company_name));
        type(edit, R.id.et_credit_code, "91310000MA1K000000");
        type(edit, R.id.et_company_address, "上海市浦东新区");
        click(edit, R.id.btn_company_save);
        waitForToast("保存成功");
        assertTrue(edit.isFinishing());
        assertEquals("上海市浦东新区", backend.company(companyNo).getString("address"));

        // The dialog record and the static IS_SHOW_DIALOG both outlive the first MainActivity, so
        // both are reset before a fresh one is built. Otherwise the latest dialog read below could
        // be the old one.
        ShadowAlertDialog.reset();
        Constant.IS_SHOW_DIALOG = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With the saved company info, the home popup now asks for the business scope instead of
        // the company info.
        assertEquals("公司经营范围未完善，请去进行完善", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void failedSaveStaysOnTheScreen() throws Exception {
        CompanyInformationEditActivity edit = edit();
        // With the backend stopped, the save request cannot succeed.
        backend.stop();
        click(edit, R.id.btn_company_save);
        waitForToast("保存失败");
        assertFalse(edit.isFinishing());
    }
}

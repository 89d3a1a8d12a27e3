/*
 * Checks the home tab of MainActivity against the test backend: the company name, notice marquee,
 * rotating banner, eleven-entry menu and published news list. It also covers the menu lock until
 * the company is complete and audited, the start-up popups and the one-time reminder report. Empty
 * replies, an expired token and teardown before replies arrive must not crash. Replies are handled
 * off the main thread, so assertions wait through waitFor, and refresh calls the pull-to-refresh
 * callback directly.
 */
package com.example.ylc_gys.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.MainActivity;
import com.example.ylc_gys.ui.main.fragment.bean.CompanyBean2;
import com.example.ylc_gys.ui.main.fragment.settingui.CompanyInformationEditActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ConsultingDetailsActivity;
import com.example.ylc_gys.ui.main.h5.businessinformation.BusinessMationActivity;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.SPFUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class HomeFragmentTest extends AppTestBase {

    /**
     * The home fragment is taken to be the first fragment in MainActivity's fragment manager.
     */
    private static HomeFragment fragment(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Calls onRefresh directly instead of dragging the layout. It then idles the looper, really
     * sleeps so replies handled on other threads can land, and idles again to run the callbacks
     * they posted.
     */
    private static void refresh(MainActivity main) throws Exception {
        SmartRefreshLayout layout = main.findViewById(R.id.refreshLayout);
        fragment(main).onRefresh(layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static RecyclerView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static void tap(MainActivity main, int list, int position) {
        // Needs a bound view holder at that position; a null holder would throw, so the list must
        // already be laid out and filled.
        list(main, list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The image that the banner's Glide request shows. */
    private static Object bannerImage(MainActivity main) throws Exception {
        // The tag on the banner's first image holds the image request. Its private model field,
        // read by reflection, is the resource that was loaded. The method returns null until a
        // drawable is set, so callers can wait on it.
        ImageView image = (ImageView) ((FrameLayout) main.findViewById(R.id.banner)).getChildAt(0);
        Field model = image.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return image.getDrawable() == null ? null : model.get(image.getTag());
    }

    @Test
    public void homeShowsCompanyNoticeBannerMenuAndNewsAndOpensThem() throws Exception {
        // Passing true makes the company complete and audited; the lock test passes false, which
        // leaves it under review.
        completeCompany(true);
        backend.publishNotice("通知", "平台维护", true);
        final String newsId = backend.publishNews("钢材价格走势", true);
        // The unpublished draft must not appear, so the wait below expects exactly one news item.
        backend.publishNews("未发布的草稿", false);
        final MainActivity main = home();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return list(main, R.id.recycler_consulting_view).getAdapter().getItemCount() == 1
                        && main.findViewById(R.id.ll_marquee).getVisibility() == View.VISIBLE
                        && bannerImage(main) != null;
            }
        });
        assertEquals("测试公司", text(main, R.id.tv_gs_titlename));
        assertEquals("通知:平台维护", text(main, R.id.tv_marquee));
        // A complete, audited company with scope and propaganda left as set gets no start-up
        // popup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(R.drawable.tu1, bannerImage(main));
        // Three seconds of looper time advance the banner from tu1 to tu2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Integer.valueOf(R.drawable.tu2).equals(bannerImage(main));
            }
        });

        // Eleven menu entries; position 0 opens the business information page.
        assertEquals(11, list(main, R.id.recycler_view).getAdapter().getItemCount());
        tap(main, R.id.recycler_view, 0);
        assertEquals(BusinessMationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.id.recycler_consulting_view, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsultingDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the news id returned by publishNews.
        assertEquals(newsId, detail.getStringExtra("id"));

        // After a refresh the counts must be unchanged, not doubled by appending to the old data.
        refresh(main);
        assertEquals(11, list(main, R.id.recycler_view).getAdapter().getItemCount());
        assertEquals(1, list(main, R.id.recycler_consulting_view).getAdapter().getItemCount());
    }

    @Test
    public void menuIsLockedUntilTheCompanyIsCompleteAndAudited() throws Exception {
        // Without completeCompany the company is incomplete. The popup is closed first and the
        // edit-screen intent it started is discarded before menu entry 3 is tapped.
        MainActivity main = home();
        closePopup();
        shadowOf(main).getNextStartedActivity();
        tap(main, R.id.recycler_view, 3);
        assertEquals("请完善公司信息", ShadowToast.getTextOfLatestToast());

        // With false, the company is complete but not audited, so the same entry now shows the
        // under-review toast and starts nothing.
        completeCompany(false);
        refresh(main);
        tap(main, R.id.recycler_view, 3);
        assertEquals("信息审核中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noticeBarHidesWhenNoNoticeIsReleased() throws Exception {
        completeCompany(true);
        JSONObject notice = backend.publishNotice("通知", "平台维护", true);
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_marquee).getVisibility());
        // Changing the backend's stored notice object changes what the next request returns, so
        // the refresh must hide the bar.
        notice.put("releaseStatus", "NOT_RELEASE");
        refresh(main);
        assertEquals(View.GONE, main.findViewById(R.id.ll_marquee).getVisibility());
    }

    /**
     * Waits until any AlertDialog exists and returns the latest one, since popups appear only
     * after the popup request completes.
     */
    private static AlertDialog popup() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void closePopup() throws Exception {
        // Presses the popup's positive button, then idles the looper so the resulting activity
        // start is recorded.
        popup().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companyInfoPopupOpensTheEditScreenWithTheRecord() throws Exception {
        MainActivity main = home();
        assertEquals("公司信息未完善，完善信息马上激活账户", shadowOf(popup()).getMessage());
        closePopup();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyInformationEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("测试公司", ((CompanyBean2) edit.getSerializableExtra("modelBean")).getModel().getName());
    }

    @Test
    public void scopePopupOpensTheScopeScreen() throws Exception {
        completeCompany(true);
        // A complete company whose scope flag is false gets the scope popup instead of any other.
        backend.company(companyNo).put("scope", false);
        MainActivity main = home();
        assertEquals("公司经营范围未完善，请去进行完善", shadowOf(popup()).getMessage());
        closePopup();
        assertEquals(ScopeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleReminderIsShownOnceAndReportedSeen() throws Exception {
        completeCompany(true);
        // With scope left as set but propaganda false, the single reminder is chosen.
        backend.company(companyNo).put("propaganda", false);
        home();
        assertEquals("公司宣传、行业方案请到“电脑端”增加。", shadowOf(popup()).getMessage());
        closePopup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.company(companyNo).getIntValue("singleReminder") == 1;
            }
        });
        // Closing the reminder must send the PUT that marks it seen; c1 is the id the request
        // paths use for this company.
        assertTrue(backend.requests().contains("PUT /api/supplier/register/handleSinglePop/c1"));

        // A second MainActivity starts with the dialog record and Constant.IS_SHOW_DIALOG cleared.
        // Once a second popup GET is seen (last index greater than first), no dialog may appear,
        // because the reminder was already reported seen.
        ShadowAlertDialog.reset();
        Constant.IS_SHOW_DIALOG = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests().lastIndexOf("GET /api/supplier/register/popUpWindows/c1")
                        > backend.requests().indexOf("GET /api/supplier/register/popUpWindows/c1");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Constant.IS_SHOW_DIALOG);
    }

    @Test
    public void emptyPopupReplyAndExpiredSessionShowNothingAndDoNotCrash() throws Exception {
        // Every popup reply becomes an empty response; the screen must show no dialog and not
        // crash.
        alter("/api/supplier/register/popUpWindows/", r -> new MockResponse());
        backend.publishNews("钢材价格走势", true);
        MainActivity main = home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Replaces the saved token with one the backend rejects, after which the refreshed news
        // list must be empty.
        SPFUtils.getSpf(main).edit().putString(Constant.TOKEN, "expired").commit();
        refresh(main);
        assertEquals(0, list(main, R.id.recycler_consulting_view).getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheRepliesArriveIsHarmless() throws Exception {
        // Company replies are delayed 300 ms while the activity is destroyed at once. Waiting a
        // full second lets the late reply arrive after destroy; the test passes if nothing throws
        // and the request was made.
        alter("/api/supplier/company/", r -> r.setHeadersDelay(300, TimeUnit.MILLISECONDS));
        Robolectric.buildActivity(MainActivity.class, logIn(companyNo, PHONE, PASSWORD)).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(backend.requests().contains("GET /api/supplier/company/c1"));
    }
}

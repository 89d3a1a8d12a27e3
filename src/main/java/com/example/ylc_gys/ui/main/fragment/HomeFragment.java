/*
 * Builds a supplier home screen that shows a company title, a notice strip, an image banner, an
 * 11-entry feature grid and a news list, filling each from its own asynchronous request. The view
 * is inflated once and cached, and initView runs the whole setup again on each pull-to-refresh.
 * The company record in modelBean is loaded by one request and then read by grid clicks and by the
 * company-edit launch. A separate chain (user, then company, then popup type) chooses a prompt
 * dialog. That chain is gated by the static Constant.IS_SHOW_DIALOG flag, which any prompt shown
 * here sets to true.
 */
package com.example.ylc_gys.ui.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.login.bean.UserInfo;
import com.example.ylc_gys.ui.main.fragment.adapter.ConsultingAdapter;
import com.example.ylc_gys.ui.main.fragment.adapter.HomeAdapter;
import com.example.ylc_gys.ui.main.fragment.bean.CompanyBean2;
import com.example.ylc_gys.ui.main.fragment.bean.ConsultingBean;
import com.example.ylc_gys.ui.main.fragment.bean.HomeDialogBean;
import com.example.ylc_gys.ui.main.fragment.bean.MarqueeBean;
import com.example.ylc_gys.ui.main.fragment.settingui.CompanyInformationEditActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.ConsultingDetailsActivity;
import com.example.ylc_gys.ui.main.fragment.settingui.MoreConsultationActivity;
import com.example.ylc_gys.ui.main.h5.ApplicationH5Activity;
import com.example.ylc_gys.ui.main.h5.HomeBean;
import com.example.ylc_gys.ui.main.h5.businessinformation.BusinessMationActivity;
import com.example.ylc_gys.ui.main.h5.contractmanage.ContractManageActivity;
import com.example.ylc_gys.ui.main.h5.deliverynotice.DeliveryNoticeActivity;
import com.example.ylc_gys.ui.main.h5.employee.EmployeeActivity;
import com.example.ylc_gys.ui.main.h5.invoiceregister.InvoiceRegisterActivity;
import com.example.ylc_gys.ui.main.h5.materialoffer.MaterialOfferActivity;
import com.example.ylc_gys.ui.main.h5.propaganda.PropagandaActivity;
import com.example.ylc_gys.ui.main.h5.report.ReportActivity;
import com.example.ylc_gys.ui.main.h5.scope.ScopeActivity;
import com.example.ylc_gys.ui.main.h5.solution.SolutionActivity;
import com.example.ylc_gys.utils.Constant;
import com.example.ylc_gys.utils.DialogUtils;
import com.example.ylc_gys.utils.GlideImageLoader;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.SPFUtils;
import com.example.ylc_gys.widget.MarqueeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements OnRefreshListener so that the SmartRefreshLayout found in initBanner calls onRefresh
 * when the user pulls down.
 */
public class HomeFragment extends Fragment implements OnRefreshListener {
    /**
     * Root view cached across onCreateView calls, so the layout is inflated and initView is run
     * only for the first view creation of this instance.
     */
    private View view;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;

    private ConsultingAdapter consultingAdapter;
    private RecyclerView recycler_consulting_view;
    private MarqueeView tv_marquee;
    private LinearLayout ll_marquee;
    private TextView tv_consulting_more;
    private TextView tv_gs_titlename;

    private int isShow;
    private SmartRefreshLayout refreshLayout;
    /**
     * Grid entries backing HomeAdapter. initBanner clears and refills this list in place, so the
     * adapter and the click handler index the same eleven items.
     */
    private List<HomeBean> list = new ArrayList<>();
                /**
                 * Company record from the stored-company-id query in initDate. It stays null until
                 * that reply arrives, and grid taps are ignored until then.
                 */
                CompanyBean2 modelBean;

    /**
     * Held as fields, but the grid order comes only from the list.add sequence in initBanner.
     */
    private HomeBean homeBean1, homeBean2, homeBean3, homeBean4, homeBean5, homeBean6, homeBean7, homeBean8, homeBean9,
            homeBean10, homeBean11;
    /**
     * Company record from the user-then-company chain in initDate. It is assigned just before
     * showHomeDialog runs.
     */
    CompanyBean2 modelBeanWanShan;
    /**
     * News rows shown by ConsultingAdapter. The code only changes this list with clear/addAll
     * followed by notifyDataSetChanged and never reassigns it.
     */
    private List<ConsultingBean.RowsBean> consultingRowsList = new ArrayList<>();
    /**
     * Notices from the latest notice reply whose release status is "HAVE_RELEASE". A new list is
     * built for each reply.
     */
    List<MarqueeBean.RowsBean> listMarquee;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view without inflating again, so requests and listeners
        // are not set up a second time when the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wechat, container, false);
            initView();
        }
        return view;
    }

    /**
     * The order matters. The reply handlers of initDate and initZx write to views and adapters
     * that initBanner creates, so this relies on those asynchronous replies arriving after
     * initView has returned.
     */
    private void initView() {
        getStatusBarHeight();
        fullScreen(getActivity());
        initDate();
        initZx();
        initBanner();
    }

    /**
     * 设置状态栏/沉浸式状态栏
     **/
    private void fullScreen(Activity activity) {
        // Does nothing below KitKat. Lollipop and later get a transparent status bar color, and
        // KitKat gets the translucent-status window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE
                // keeps the insets fixed when system bars change.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds itself, so this flag is added first.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // OR-ing the flag in keeps any window flags that are already set.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Reads the platform dimen "status_bar_height" by name. getIdentifier returns 0 when no
        // such resource exists, and the method then returns 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initBanner() {

        // The placeholder statusBarView takes the status bar's height, so content below it starts
        // under the now-transparent bar instead of behind it.
        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();

        //轮播图
        Banner banner = view.findViewById(R.id.banner);
        //下拉刷新
        refreshLayout = view.findViewById(R.id.refreshLayout);
        //公告
        tv_marquee = view.findViewById(R.id.tv_marquee);
        ll_marquee = view.findViewById(R.id.ll_marquee);
        //查看更多
        tv_consulting_more = view.findViewById(R.id.tv_consulting_more);
        //显示标题
        tv_gs_titlename = view.findViewById(R.id.tv_gs_titlename);

        // The fragment itself handles refresh, and onRefresh reruns initView.
        refreshLayout.setOnRefreshListener(this);

        // Opens the full news list screen.
        tv_consulting_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreConsultationActivity.class);
                startActivity(intent);
            }
        });

        //添加轮播图
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.tu1);
        images.add(R.drawable.tu2);
        images.add(R.drawable.tu3);
        //设置图片样式
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(images);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });

        // Notice request for the marquee strip. The token comes from shared preferences, or an
        // empty string if none is stored.
        OkHttpUtils.get().url(Constant.IP + "/api/supplier/notice")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity()).getString(Constant.TOKEN, ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                MarqueeBean marqueeBean = JSON.parseObject(response, MarqueeBean.class);
                // Returns early on a null parse or an empty row list, leaving the strip's
                // visibility as it was.
                if (marqueeBean == null || marqueeBean.getRows().size() == 0) return;
                List<MarqueeBean.RowsBean> rows = marqueeBean.getRows();


                // The label prefix is taken from the first row of the reply before filtering, so
                // it can come from a row that is not released.
                String noticeTypeLabel = marqueeBean.getRows().get(0).getNoticeTypeLabel();

                if (rows.size() != 0) {
                    listMarquee = new ArrayList<>();

                    // For example, rows with statuses HAVE_RELEASE, another status and
                    // HAVE_RELEASE give a two-item listMarquee, and only the first of those is
                    // shown.
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i).getReleaseStatus().equals("HAVE_RELEASE")) {
                            listMarquee.add(rows.get(i));
                        }
                    }

                    // Hides the whole strip when no notice in the reply has been released.
                    if (listMarquee.size()==0){
                        ll_marquee.setVisibility(View.GONE);
                    } else {
                        ll_marquee.setVisibility(View.VISIBLE);
                        // Only the first released notice is shown, as "label:content".
                        String content = listMarquee.get(0).getContent();
                        String s = "";
                        if (content.length() > 14) {
                            s = "";
                        }
                        tv_marquee.setText(noticeTypeLabel + ":" + content+s);
                    }
                } else {
                    ll_marquee.setVisibility(View.GONE);
                }

            }
        });

        // The adapter is created over the still-empty list. The entries are added further down,
        // followed by notifyDataSetChanged.
        adapter = new HomeAdapter(list, getActivity());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Five columns, so the eleven entries lay out as rows of 5, 5 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recyclerView.setAdapter(adapter);
        adapter.setOnMyItemClickListener(new HomeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View v, int pos) {
                // Taps do nothing until the company query in initDate has produced a record with a
                // model.
                if (modelBean == null || modelBean.getModel() == null) return;

                // An entry opens only when perfectDegree and auditStatus are both 1. A null intent
                // shows an under-development toast, auditStatus other than 1 shows an under-review
                // toast, and perfectDegree other than 1 asks the user to complete the company
                // information.
                if (modelBean.getModel().getPerfectDegree() == 1) {
                    if (modelBean.getModel().getAuditStatus() == 1) {
                        // pos is an index into list, which matches the adapter only because both
                        // use the order built below.
                        if (list.get(pos).getIntent() != null) {
                            getActivity().startActivity(list.get(pos).getIntent());
                        } else {
                            Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(getActivity(), "信息审核中", Toast.LENGTH_SHORT).show();


                    }
                } else {
                    Toast.makeText(getActivity(), "请完善公司信息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //资讯
        consultingAdapter = new ConsultingAdapter(consultingRowsList, getActivity());
        recycler_consulting_view = view.findViewById(R.id.recycler_consulting_view);
        recycler_consulting_view.setHasFixedSize(true);
        recycler_consulting_view.setNestedScrollingEnabled(false);
        // A single-column grid, which lays the news rows out as a vertical list.
        recycler_consulting_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recycler_consulting_view.setAdapter(consultingAdapter);
        consultingAdapter.setOnMyItemClickListener(new ConsultingAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View v, int pos) {
                Intent intent = new Intent(getActivity(), ConsultingDetailsActivity.class);
                // Passes the tapped row's id to the details screen under the "id" extra.
                intent.putExtra("id", consultingRowsList.get(pos).getId());
                startActivity(intent);
            }
        });
        //加载菜单数据
        list.clear();
        //商机
        homeBean1 = new HomeBean(new Intent(getActivity(), BusinessMationActivity.class),
                getString(R.string.business_information), R.drawable.ic_shangji);
        // Added to the list second, right after the business entry, so it takes grid position 1.
        homeBean11 = new HomeBean(new Intent(getActivity(), ApplicationH5Activity.class),
                getString(R.string.business_purchase_quotation), R.drawable.ic_purchase_quotation);
        //项目确认
        homeBean2 = new HomeBean(new Intent(getActivity(), ReportActivity.class),
                getString(R.string.reported_confirmation), R.drawable.ic_xiangmuqueren);

        homeBean3 = new HomeBean(new Intent(getActivity(), MaterialOfferActivity.class), getString(R.string.material_price),
                R.drawable.ic_baojia);


        //合同
        homeBean4 = new HomeBean(new Intent(getActivity(), ContractManageActivity.class),
                getString(R.string.contract_management), R.drawable.ic_hetong);

        homeBean5 = new HomeBean(new Intent(getActivity(), DeliveryNoticeActivity.class), getString(R.string.delivery_notice),
                R.drawable.ic_fahuo);

        homeBean6 = new HomeBean(new Intent(getActivity(), InvoiceRegisterActivity.class), getString(R.string.invoice_register),
                R.drawable.ic_fapiao);

        //公司

        //联系人
        homeBean7 = new HomeBean(new Intent(getActivity(), EmployeeActivity.class), getString(R.string.company_employees),
                R.drawable.ic_lianxiren);
        //公司宣传
        homeBean8 = new HomeBean(new Intent(getActivity(), PropagandaActivity.class), getString(R.string.company_propaganda),
                R.drawable.ic_xuanchuan);

        //行业方案
        homeBean9 = new HomeBean(new Intent(getActivity(), SolutionActivity.class), getString(R.string.industry_solutions),
                R.drawable.ic_fangan);

        //经营范围
        homeBean10 = new HomeBean(new Intent(getActivity(), ScopeActivity.class), getString(R.string.scope_business),
                R.drawable.ic_jingyingfanwei);

        // This sequence fixes each entry's grid position: 1, 11, 2 through 10.
        list.add(homeBean1);
        list.add(homeBean11);
        list.add(homeBean2);
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);
        list.add(homeBean7);
        list.add(homeBean8);
        list.add(homeBean9);
        list.add(homeBean10);

        // At this point the news adapter shows the list that initZx has just cleared, until the
        // news reply arrives.
        adapter.notifyDataSetChanged();
        consultingAdapter.notifyDataSetChanged();
    }

    /**
     * Sends two requests that do not wait for each other. The first chains user info, then company
     * info, then showHomeDialog, and runs only while no prompt has been shown. The second loads
     * the stored company into modelBean and the title.
     */
    private void initDate() {
        // Prompts in showHomeDialog and isShowDialog set this static flag to true. No code here
        // sets it back to false, so once a prompt appears, later refreshes skip this chain.
        if (!Constant.IS_SHOW_DIALOG) {
            OkHttpUtils.get().url(Constant.IP + Constant.USER_URL)
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity()).getString(Constant.TOKEN, ""))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public boolean validateReponse(Response response, int id) {
                    // Only successful HTTP statuses count as success, so error replies go to
                    // onError instead of being parsed as user info.
                    return response.isSuccessful();
                }

                @Override
                public void onResponse(String response, int id) {
                    // Stops when the fragment is no longer attached, because each later step needs
                    // the activity for preferences and UI.
                    if (getActivity() == null) return;
                    UserInfo userInfo = JSON.parseObject(response, UserInfo.class);
                    if (userInfo != null) {
                        // The company id from the user reply is appended directly to the company
                        // URL path.
                        OkHttpUtils.get().url(Constant.IP + Constant.COMPANY_URL + userInfo.getCompanyId())
                                .addHeader("Content-Type", "application/json; charset=utf-8")
                                .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity()).
                                        getString(Constant.TOKEN, ""))
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (getActivity() == null) return;
                                // The record is stored, but showHomeDialog builds its own request
                                // from the company id kept in preferences, not from this reply.
                                modelBeanWanShan = JSON.parseObject(response, CompanyBean2.class);
                                showHomeDialog();

                            }
                        });
                    }
                }
            });
        }
        // A null stored id skips the company query, while an empty string still sends it.
        if (SPFUtils.getCompanyId(getActivity()) != null) {
            //查询公司信息
            OkHttpUtils.get().url(Constant.IP + Constant.COMPANY_URL + SPFUtils.getCompanyId(getActivity()))
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity()).
                            getString(Constant.TOKEN, ""))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(final String response, int id) {
                    if (getActivity() == null) return;
                    // Parsing and setText are done on the UI thread because the title is a view.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            modelBean = JSON.parseObject(response, CompanyBean2.class);
                            if (modelBean != null && modelBean.getModel() != null) {
                                // The title stays unchanged when the reply has no model.
                                tv_gs_titlename.setText(modelBean.getModel().getName());
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Asks the server which completion prompt to show for the stored company id. It returns
     * without a request when that id is null or empty.
     */
    private void showHomeDialog() {
        String companyId = SPFUtils.getCompanyId(getActivity());
        if (TextUtils.isEmpty(companyId)) return;
        OkHttpUtils.get().url(Constant.IP + Constant.POP_WINDOW + companyId)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity())
                        .getString(Constant.TOKEN, ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, final Exception e, int id) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the exception message is shown as a toast.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final String response, int id) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeDialogBean homeDialogBean = JSON.parseObject(response, HomeDialogBean.class);
                        // The popup fields sit in a nested model of the same bean type, so both
                        // the outer and inner objects must be present.
                        HomeDialogBean homeDialogBeans = homeDialogBean == null ? null : homeDialogBean.getModel();
                        if (homeDialogBean == null || homeDialogBeans == null) {
                            Log.e("HomeDialogBean", "homeDialogBean  is null or homeDialogBeans is null");
                        } else if (!homeDialogBean.getSuccess().equals("true")) {
                            Toast.makeText(getActivity(), homeDialogBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("popWindowType:", homeDialogBeans.getPopWindowType());

//公司信息未完善，完善信息马上激活账户 COMPLETE_COMPANY_INFO
//公司经营范围未完善，请去进行完善 COMPLETE_BUSINESS_SCOPE
//公司宣传未完善，请去进行完善 COMPLETE_ENTERPRISE_PROPAGANDA
//行业解决方案未完善，请去进行完善 COMPLETE_INDUSTRY_SOLUTION
//无弹窗 NO_POP_window

                            String s = homeDialogBeans.getPopWindowType();
                            int i = -1;
                            // Maps the popup type string to a code from 1 to 5. Matching is exact
                            // and case-sensitive, and an unknown type leaves -1, which shows
                            // nothing.
                            switch (s) {
                                case "COMPLETE_COMPANY_INFO":
                                    i = 1;
                                    break;
                                case "COMPLETE_BUSINESS_SCOPE":
                                    i = 2;
                                    break;
                                case "COMPLETE_ENTERPRISE_PROPAGANDA":
                                    i = 3;
                                    break;
                                case "COMPLETE_INDUSTRY_SOLUTION":
                                    i = 4;
                                    break;
                                case "NO_POP_window":
                                    i = 5;
                                    break;
                                default:
                                    break;
                            }

                            // Code 1 leads to the company edit screen and code 2 to the business
                            // scope screen. Codes 3 and 4 share isShowDialog, and codes 5 and -1
                            // do nothing.
                            switch (i) {
                                case 1:
                                    // The flag is set before the dialog is shown, so a refresh
                                    // that reruns initDate does not ask for the popup type again.
                                    Constant.IS_SHOW_DIALOG = true;
                                    DialogUtils.showConfirm(getActivity(),
                                            "完善公司信息", "公司信息未完善，完善信息马上激活账户", "去完善", new DialogUtils.OnDialogClick() {
                                                @Override
                                                public void onDialogDismiss() {
                                                    // When DialogUtils reports the dialog closed, the
                                                    // company edit screen opens.
                                                    onNewIntent();
                                                }
                                            });

                                    break;
                                case 2:
                                    Constant.IS_SHOW_DIALOG = true;
                                    DialogUtils.showConfirm(getActivity(),
                                            "完善经营范围", "公司经营范围未完善，请去进行完善", "去完善", new DialogUtils.OnDialogClick() {
                                                @Override
                                                public void onDialogDismiss() {
                                                    // Opens the business scope screen after the dialog
                                                    // closes.
                                                    Intent perfectintent2 = new Intent(getActivity(), ScopeActivity.class);
                                                    startActivity(perfectintent2);


                                                }
                                            });
                                    break;
                                case 3:
                                case 4:
                                    isShowDialog(homeDialogBeans);
                                    break;
                                case 5:
                                    break;
                                default:
                                    break;

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A private helper, not Activity.onNewIntent. It opens the company edit screen and passes
     * modelBean, the record from the stored-id query, under the "modelBean" extra.
     */
    private void onNewIntent()
    {
        Intent perfectintent2 = new Intent(getActivity(), CompanyInformationEditActivity.class);
        perfectintent2.putExtra("modelBean", modelBean);

        startActivity(perfectintent2);
    }
    /**
     * Shown for popup types 3 and 4. After the user acknowledges it, a PUT to the popup-status
     * endpoint for the stored company is sent.
     */
    private void isShowDialog(HomeDialogBean homeDialogBean) {

        // The null check comes first because comparing the boxed value with 0 unboxes it. A null
        // or nonzero singleReminder shows no dialog.
        if (homeDialogBean.getSingleReminder() != null && homeDialogBean.getSingleReminder() == 0) {
            Constant.IS_SHOW_DIALOG = true;
            DialogUtils.showConfirm(getActivity(),
                    "公司宣传、行业解决方案", "公司宣传、行业方案请到“电脑端”增加。", "我知道了", new DialogUtils.OnDialogClick() {
                        @Override
                        public void onDialogDismiss() {
                            // Sent from the dialog's close callback, so the PUT goes out only
                            // after the user has dismissed the dialog.
                            OkHttpUtils.put().
                                    url(Constant.IP + Constant.SET_POP_WINDOW_STATUS +
                                            SPFUtils.getCompanyId(getActivity()))
                                    .addHeader("Content-Type", "application/json; charset=utf-8")
                                    .addHeader("Authorization", "bearer" + SPFUtils.getSpf(getActivity()).
                                            getString(Constant.TOKEN, ""))
                                    .requestBody(RequestBody.create(MediaType.parse("application/json"),
                                            "{}"))
                                    .build()
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call call, final Exception e, int id) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(final String response, int id) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HomeDialogBean homeDialogBean = JSON.parseObject(response, HomeDialogBean.class);
                                                    // The reply is only checked for failure. On success
                                                    // nothing else on screen changes.
                                                    if (homeDialogBean == null) {
                                                        Log.e("HomeDialogBean", "homeDialogBean  is null");
                                                    } else if (!homeDialogBean.getSuccess().equals("true")) {

                                                        Toast.makeText(getActivity(), homeDialogBean.getErrorMessage(),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });

                        }
                    });
        }
    }

    /**
     * Posts a JSON filter through the Call returned by ProHttpUtil and enqueues it with a plain
     * OkHttp Callback. That callback runs on a background thread, so list and adapter updates are
     * moved to the UI thread.
     */
    private void initZx() {
        // Cleared before the fetch, and again when the reply arrives.
        consultingRowsList.clear();
        // The filter asks for rows whose releaseStatus equals HAVE_RELEASE.
        String body = "{\"field\": [\"releaseStatus\"],\"value\": [\"HAVE_RELEASE\"]}";
        String url = "/api/supplier/pressRelease/queryReleaseNews";
        Call call = ProHttpUtil.queryFBConsultation(getActivity(), body, url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before the attach check. It can be
                // read only once, so it is kept in a final local for the runnable.
                final String json = response.body().string();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        // A missing "rows" array returns early and leaves the list as initZx
                        // cleared it.
                        JSONArray entity = jsonObject == null ? null : jsonObject.getJSONArray("rows");
                        if (entity == null) return;
                        // An anonymous TypeReference subclass keeps the generic List element type,
                        // which a plain class literal would lose.
                        Type type = new TypeReference<List<ConsultingBean.RowsBean>>() {
                        }.getType();
                        // The "rows" array is parsed straight into the adapter's item type and
                        // replaces the shared list, so an earlier refresh's reply is not kept twice.
                        List<ConsultingBean.RowsBean> list = JSON.parseObject(entity.toString(), type);
                        consultingRowsList.clear();
                        consultingRowsList.addAll(list);
                        consultingAdapter.notifyDataSetChanged();
                    }
                });

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the news list is still empty on resume, this schedules an adapter refresh 100 ms
        // later. new Handler() here posts to the main looper.
        if (consultingRowsList.size() == 0) {
            consultingRowsList.clear();
            //延时刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    consultingAdapter.notifyDataSetChanged();
                }
            }, 100);

        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reruns the whole setup on the cached view: every request is sent again and the grid is
        // rebuilt. The refresh indicator is finished at once instead of waiting for the replies.
        initView();
        refreshLayout.finishRefresh(true);
    }
}

/*
 * Lists released news titles and opens ConsultingDetailsActivity with the id of the tapped row.
 * initView first binds the adapter to the empty rowsList. initData then posts a filter body for
 * releaseStatus HAVE_RELEASE, appends the parsed rows to that same list and notifies the adapter.
 */
package com.example.ylc_gys.ui.main.fragment.settingui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.ylc_gys.R;
import com.example.ylc_gys.base.BaseToolBarActivity;
import com.example.ylc_gys.ui.main.fragment.adapter.ConsultingAdapter;
import com.example.ylc_gys.ui.main.fragment.bean.ConsultingBean;
import com.example.ylc_gys.utils.HttpClientUtils.ProHttpUtil;
import com.example.ylc_gys.utils.call.ModeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多资讯：已发布的资讯
 */
public class MoreConsultationActivity extends BaseToolBarActivity {
    /**
     * Shared by reference with the adapter, so every change must happen on the main thread and be
     * followed by a notify call.
     */
    private List<ConsultingBean.RowsBean> rowsList = new ArrayList<>();
    private ConsultingAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_more_consultation;
    }

    @Override
    protected void initView() {
        setTopTitle("行业资讯");
        RecyclerView recyclerView = findViewById(R.id.recycler_more_consulting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConsultingAdapter(rowsList, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnMyItemClickListener(new ConsultingAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View v, int pos) {
                Intent intent = new Intent(mContext, ConsultingDetailsActivity.class);
                // pos indexes rowsList directly, because the adapter shows that list in the same
                // order.
                intent.putExtra("id", rowsList.get(pos).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        String body = "{\"field\": [\"releaseStatus\"],\"value\": [\"HAVE_RELEASE\"]}";
        ProHttpUtil.queryFBConsultation(this, body, "/api/supplier/pressRelease/queryReleaseNews").enqueue(new ModeCallback(this) {
            @Override
            protected void onOk(String entity) {
                // Rows are appended rather than replaced; initData runs once per onCreate, so each
                // new screen starts from an empty list.
                rowsList.addAll(JSONObject.parseObject(entity).getJSONArray("rows").toJavaList(ConsultingBean.RowsBean.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onError(String errorMessage) {
            }
        });
    }
}

/*
 * RecyclerView adapter that shows one title per news row. ItemClickAdapter binds rows through bind
 * and reports clicks by position. The list is kept by reference, so the owner adds rows to that
 * same list and calls notifyDataSetChanged, as MoreConsultationActivity does.
 */
package com.example.ylc_gys.ui.main.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.fragment.bean.ConsultingBean;

import java.util.List;

/**
 * 资讯列表
 */
public class ConsultingAdapter extends ItemClickAdapter<ConsultingAdapter.ViewHolder> {
    private List<ConsultingBean.RowsBean> list;
    private Context context;

    public ConsultingAdapter(List<ConsultingBean.RowsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_consulting, parent, false));
    }

    @Override
    protected void bind(ViewHolder holder, int position) {
        holder.tv_consulting_title.setText(list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_consulting_title;

        ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_consulting must itself be the TextView; otherwise this cast
            // throws ClassCastException.
            tv_consulting_title = (TextView) itemView;
        }
    }
}

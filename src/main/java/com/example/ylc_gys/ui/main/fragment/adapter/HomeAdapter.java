/*
 * Adapter for the home menu. Each HomeBean supplies an icon resource and a name that are bound
 * into item_home. Clicks arrive through ItemClickAdapter with a position, which the caller can use
 * to look up the HomeBean.
 */
package com.example.ylc_gys.ui.main.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.HomeBean;

import java.util.List;

/**
 * 首页菜单
 */
public class HomeAdapter extends ItemClickAdapter<HomeAdapter.ViewHolder> {
    /**
     * Kept by reference, so changes to the list appear only after the owner notifies the adapter.
     */
    private List<HomeBean> list;
    private Context context;

    public HomeAdapter(List<HomeBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home, parent, false));
    }

    @Override
    protected void bind(ViewHolder holder, int position) {
        HomeBean homeBean = list.get(position);
        // getIcon must be a drawable resource id, because setImageResource looks it up each time
        // the row is bound.
        holder.iv_home_icon.setImageResource(homeBean.getIcon());
        holder.tv_home_name.setText(homeBean.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_home_icon;
        TextView tv_home_name;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused whenever the holder is recycled.
            iv_home_icon = itemView.findViewById(R.id.iv_home_icon);
            tv_home_name = itemView.findViewById(R.id.tv_home_name);
        }
    }
}

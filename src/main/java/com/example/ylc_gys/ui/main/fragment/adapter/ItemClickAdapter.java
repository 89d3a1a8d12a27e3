/*
 * Base adapter that calls the subclass's bind for each row and then attaches a click listener to
 * it. That listener forwards the view and the row's current position to one optional listener.
 */
package com.example.ylc_gys.ui.main.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表适配器：点击一项时回调其位置
 */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Stays null until set, and clicks are ignored while it is null.
     */
    private OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        bind(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time instead of using the bound position, so
                    // it stays right after rows move; it is NO_POSITION (-1) while a row is being
                    // removed.
                    listener.myClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    protected abstract void bind(VH holder, int position);

    public interface OnMyItemClickListener {
        void myClick(View v, int pos);
    }
}

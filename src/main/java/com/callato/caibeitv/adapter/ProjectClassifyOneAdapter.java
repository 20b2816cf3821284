/*
 * Lists first-level project categories, showing each item's childLabel when set and its label
 * otherwise, and colouring the checked item with app_1. Taps are reported by adapter position to
 * an OnItemClickListener. The adapter keeps the caller's list itself and does not refresh on
 * setCheckedItem, so callers must notify it after changing the list or the checked item.
 */
package com.callato.caibeitv.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callato.caibeitv.entity.ProjectClassifyBean;
import com.scyd.caibeitv.R;

import java.util.List;

/** 一级分类，选中项用主题色 */
public class ProjectClassifyOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final List<ProjectClassifyBean> data;
    protected OnItemClickListener listener;
    /**
     * Compared by reference in onBindViewHolder, so a clone of the item with the same values will
     * not show as checked.
     */
    private ProjectClassifyBean checkedItem;

    public ProjectClassifyOneAdapter(Context context, List<ProjectClassifyBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setCheckedItem(ProjectClassifyBean item) {
        checkedItem = item;
    }

    public ProjectClassifyBean getCheckedItem() {
        return checkedItem;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project_classify, parent, false);
        // An anonymous holder is enough because the views are found by id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ProjectClassifyBean item = data.get(position);
        TextView name = holder.itemView.findViewById(R.id.tv_name);
        name.setText(TextUtils.isEmpty(item.childLabel) ? item.label : item.childLabel);
        name.setTextColor(ContextCompat.getColor(context, item == checkedItem ? R.color.app_1 : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right after items move; it can be RecyclerView.NO_POSITION (-1) while the
                    // item is being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

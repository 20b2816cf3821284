/*
 * Shows study project titles, using either the large or the small row layout for every item
 * depending on the isLarge flag.
 */
package com.callato.caibeitv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callato.caibeitv.entity.StudiesBean;
import com.scyd.caibeitv.R;

import java.util.List;

/** 学习项目列表，大图或小图行 */
public class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<StudiesBean> data;
    private boolean isLarge = true;

    public ProjectListAdapter(Context context, List<StudiesBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Takes effect only for rows bound afterwards, so callers need to notify the adapter after
     * changing it.
     */
    public void setIsLarge(boolean isLarge) {
        this.isLarge = isLarge;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly
        // and holders of the two layouts are never recycled into each other.
        return isLarge ? R.layout.item_project_large : R.layout.item_project_small;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(data.get(position).title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

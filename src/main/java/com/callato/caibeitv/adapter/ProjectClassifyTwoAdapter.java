/*
 * Reuses the first-level binding for the name and checked colour, and adds an enter view that is
 * visible only on rows with children. A tap on the enter view goes to onItemEnterClick together
 * with that row's item.
 */
package com.callato.caibeitv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callato.caibeitv.entity.ProjectClassifyBean;
import com.scyd.caibeitv.R;

import java.util.List;

/** 二级分类，有下级的行可以进入该分类 */
public class ProjectClassifyTwoAdapter extends ProjectClassifyOneAdapter {

    public ProjectClassifyTwoAdapter(Context context, List<ProjectClassifyBean> data) {
        super(context, data);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final ProjectClassifyBean item = data.get(position);
        View enter = holder.itemView.findViewById(R.id.tv_enter);
        // Null children and an empty list both hide the enter view.
        enter.setVisibility(item.children == null || item.children.isEmpty() ? View.GONE : View.VISIBLE);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener set on this adapter must implement this class's
                // OnItemClickListener, because it is cast to it here.
                if (listener != null) {
                    ((OnItemClickListener) listener).onItemEnterClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    /**
     * Extends the first-level listener, so one object handles both row taps and enter taps.
     */
    public interface OnItemClickListener extends ProjectClassifyOneAdapter.OnItemClickListener {
        void onItemEnterClick(View view, int position, ProjectClassifyBean item);
    }
}

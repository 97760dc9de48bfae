/*
 * Binds the given list of feedback entries to RecyclerView rows. Each row shows an entry's name
 * and its count with the suffix 条, and a null list yields no rows instead of failing.
 */
package com.brinodex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.institution.FeedBackListBean;

import java.util.List;

/**
 * The entries of one feedback category: one row per child with its name and count.
 */
public class SentimentItemRecyclerViewAdapter extends RecyclerView.Adapter<SentimentItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied. The caller must call notify methods
     * after changing it, or the displayed rows go stale.
     */
    private final List<FeedBackListBean.DataBean.AgencyFeedbackListBean> children;

    public SentimentItemRecyclerViewAdapter(List<FeedBackListBean.DataBean.AgencyFeedbackListBean> children) {
        this.children = children;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout's own width and height parameters are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sentiment_list_item2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(children.get(position).getFeedbackNm());
        // The count is concatenated with the measure word, so a num of 5 shows as "5条".
        holder.num.setText(children.get(position).getNum() + "条");
    }

    @Override
    public int getItemCount() {
        // A category without children has no rows.
        return children == null ? 0 : children.size();
    }

    /**
     * Caches the two TextViews once per inflated row, so onBindViewHolder does not search the
     * layout again on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView num;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            num = itemView.findViewById(R.id.num);
        }
    }
}

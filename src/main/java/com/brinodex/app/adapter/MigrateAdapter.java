/*
 * Shows MigrationStatus entries as rows, each labelled with the entry's dictionary label. Tapping
 * a row passes that entry's label and value to the listener set with setItemClickListener.
 * getItemCount reads the list size directly, so the list given to the constructor must not be
 * null.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.MigrationStatus;

import java.util.List;

public class MigrateAdapter extends RecyclerView.Adapter<MigrateAdapter.ViewHolder> {

    private List<MigrationStatus> list;
    private Context mContext;
    private MigrateAdapter.OnItemDeleteClickListener deleteListener;
    private MigrateAdapter.OnItemClickListener listener;
    private ViewHolder holder;

    public MigrateAdapter(Context mContext,List<MigrationStatus> list) {
        this.list = list;
        this.mContext = mContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_male;
        LinearLayout ll_item;

        public ViewHolder(View view) {
            super(view);
            tv_male = view.findViewById(R.id.tv_male);
            ll_item = view.findViewById(R.id.ll_male);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.migrate_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MigrateAdapter.ViewHolder holder, final int position) {
        this.holder = holder;
        holder.tv_male.setText(list.get(position).getDictLabel());

        // The handler captures the position from bind time and reads from the list when tapped. It
        // reports whatever entry sits at that index when the tap happens.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setItemClickListener must run
                // before any row is tapped.
                listener.onItemClick(list.get(position).getDictLabel(),list.get(position).getDictValue());
            }
        });

    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so a null list would throw here.
        return list.size();
    }

    public void setOnDeleteItemClickListener(
            MigrateAdapter.OnItemDeleteClickListener itemListener) {
        this.deleteListener = itemListener;
    }

    public void setItemClickListener(MigrateAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped entry's label and value as strings.
     */
    public interface OnItemClickListener {
        void onItemClick(String dictLabel,String dictValue);

    }

    /**
     * The callback type that setOnDeleteItemClickListener stores. It takes a view, a position and
     * a delete flag.
     */
    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int position,boolean delete);
    }
}

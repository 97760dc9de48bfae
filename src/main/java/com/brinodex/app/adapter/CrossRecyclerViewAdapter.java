/*
 * Lists an institution's cross-border services as rows of category name and project name, read
 * directly from the InstitutionalDetailsBean given to the constructor. Like the country list,
 * showType limits getItemCount to 4, 10 or all entries. Binding blanks both texts first, so a
 * recycled row shows empty text rather than old values when its position has no data.
 */
package com.brinodex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;

import java.util.List;

public class CrossRecyclerViewAdapter extends RecyclerView.Adapter<CrossRecyclerViewAdapter.ViewHolder> {
    /**
     * The single data source; the row count and the bound values are both re-read from its
     * cross-border list on every call.
     */
    private final InstitutionalDetailsBean institutionalDetailsBean;
    private List<InstitutionalDetailsBean.DataBean.CrossBorderListBean> mDataList;
    private OnItemClickListener listener;
    private int showType = 0; // 0: 只显示4条数据, 1: 只显示10条数据, 2: 显示全部数据

    public CrossRecyclerViewAdapter(InstitutionalDetailsBean institutionalDetailsBean) {
        this.institutionalDetailsBean = institutionalDetailsBean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cross_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 先清空文本
        holder.title.setText("");
        // Clearing both texts before the validity check keeps a recycled holder from showing the
        // previous row when the data is missing or shorter than position.
        holder.type.setText("");
        
        // 检查数据是否有效
        if (institutionalDetailsBean.getData() != null 
            && institutionalDetailsBean.getData().getCrossBorderList() != null 
            && position < institutionalDetailsBean.getData().getCrossBorderList().size()) {
            
            // Only a cache of the list read during this bind; getItemCount does not use it.
            mDataList = institutionalDetailsBean.getData().getCrossBorderList();
            
            // 设置文本
            holder.title.setText(mDataList.get(position).getCrossCategoryNm());
            holder.type.setText(mDataList.get(position).getCrossProjectNm());
        }
    }

    @Override
    public int getItemCount() {
        // A missing data object or missing list gives zero rows.
        if (institutionalDetailsBean.getData() == null || institutionalDetailsBean.getData().getCrossBorderList() == null) {
            return 0;
        }
        
        int totalSize = institutionalDetailsBean.getData().getCrossBorderList().size();
        // With 12 entries, type 0 shows 4, type 1 shows 10 and type 2 shows 12; any other value
        // shows none.
        switch (showType) {
            case 0: // 只显示4条数据
                return Math.min(totalSize, 4);
            case 1: // 只显示10条数据
                return Math.min(totalSize, 10);
            case 2: // 显示全部数据
                return totalSize;
            default:
                return 0;
        }
    }

    // 设置显示类型
    public void setShowType(int type) {
        // Does not notify the adapter, so the caller must do so for the new row count to be shown.
        this.showType = type;
    }

    // 获取显示类型
    public int getShowType() {
        return showType;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, type;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            type = itemView.findViewById(R.id.type);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

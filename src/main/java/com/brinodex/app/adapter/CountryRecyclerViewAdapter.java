/*
 * Lists an institution's migration services, one row per service with country name, project name,
 * type name and a flag looked up by country name. Rows read directly from the
 * InstitutionalDetailsBean passed to the constructor, so both the row count and the bound values
 * follow that bean's current list. showType caps the count that getItemCount reports, letting the
 * host switch between a short preview and the full list. setShowType does not notify the adapter,
 * so the host must notify it afterwards.
 */
package com.brinodex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;
import com.brinodex.app.util.CountryFlagMap;

import java.util.List;

public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.ViewHolder> {
    /**
     * The single data source. getItemCount and onBindViewHolder both re-read its migration service
     * list on every call.
     */
    private final InstitutionalDetailsBean institutionalDetailsBean;
    /**
     * Holds only the list last read during binding; getItemCount never consults it.
     */
    private List<InstitutionalDetailsBean.DataBean.MigrationServiceListBean> mDataList;
    private OnItemClickListener listener;
    /**
     * Any value other than 0, 1 or 2 makes getItemCount return 0, which hides the list.
     */
    private int showType = 0; // 0: 只显示4条数据, 1: 只显示10条数据, 2: 显示全部数据

    public CountryRecyclerViewAdapter(InstitutionalDetailsBean institutionalDetailsBean) {
        this.institutionalDetailsBean = institutionalDetailsBean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears all three texts and the flag first, so a recycled holder shows blanks rather than the
     * previous row when the list is missing or shorter than position, or the country has no flag.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 先清空文本
        holder.country.setText("");
        holder.describe.setText("");
        holder.type.setText("");
        holder.img.setImageDrawable(null);
        
        // 检查数据是否有效
        if (institutionalDetailsBean.getData() != null 
            && institutionalDetailsBean.getData().getMigrationServiceList() != null 
            && position < institutionalDetailsBean.getData().getMigrationServiceList().size()) {
            
            mDataList = institutionalDetailsBean.getData().getMigrationServiceList();
            
            // 设置文本
            holder.country.setText(mDataList.get(position).getCountryNm());
            holder.describe.setText(mDataList.get(position).getMigrantProjectNm());
            holder.type.setText(mDataList.get(position).getMigrantTypeNm());
            
            // 设置国家图标
            Integer drawableId = CountryFlagMap.getDrawable(mDataList.get(position).getCountryNm());
            if (drawableId != null) {
                holder.img.setImageResource(drawableId);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A missing data object or missing list gives zero rows.
        if (institutionalDetailsBean.getData() == null || institutionalDetailsBean.getData().getMigrationServiceList() == null) {
            return 0;
        }
        
        int totalSize = institutionalDetailsBean.getData().getMigrationServiceList().size();
        // With 7 services, type 0 shows 4 rows and types 1 and 2 show all 7; with 15 services,
        // type 1 shows 10.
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
        // Takes effect only when RecyclerView next calls getItemCount, so the caller must notify
        // the adapter for the visible list to change.
        this.showType = type;
    }

    // 获取显示类型
    public int getShowType() {
        return showType;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView country, describe, type;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            country = itemView.findViewById(R.id.country);
            describe = itemView.findViewById(R.id.describe);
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

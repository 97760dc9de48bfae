/*
 * Shows high-scoring agencies as tiles with a rounded logo, a shortened name and the total score.
 * A tap passes the tile's AgencyData to OnItemClickListener. The constructor takes the data list
 * straight from the response, and updateData replaces it later.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brinodex.app.R;
import com.brinodex.app.bean.HomeHighResponse;

import java.util.ArrayList;
import java.util.List;

public class HighScoreAdapter extends RecyclerView.Adapter<HighScoreAdapter.ViewHolder> {
    private List<HomeHighResponse.AgencyData> list;
    private Context mContext;
    private OnItemDeleteClickListener deleteListener;
    private OnItemClickListener itemClickListener;

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View v, int position, boolean data);
    }

    public interface OnItemClickListener {
        void onItemClick(HomeHighResponse.AgencyData data);
    }

    public HighScoreAdapter(Context mContext, HomeHighResponse response) {
        this.mContext = mContext;
        // A missing response or missing data yields an empty list, so nothing shows until
        // updateData supplies rows.
        if (response != null && response.getData() != null) {
            this.list = response.getData();
        } else {
            this.list = new ArrayList<>();
        }
    }
    
    public void updateData(List<HomeHighResponse.AgencyData> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context; mContext is used only for Glide and display metrics.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.high_score_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null list, an out-of-range position or a null item returns early, so the holder keeps
        // its previous content.
        if (list == null || position >= list.size()) {
            return;
        }
        
        HomeHighResponse.AgencyData item = list.get(position);
        if (item == null) {
            return;
        }

        // 设置机构Logo图像
        String logoPath = item.getLogoPath();
        if (logoPath != null && !logoPath.isEmpty()) {
            String fullImageUrl;
            // Any path starting with "http", https included, is used as a full URL; anything else
            // gets the fixed host prefix.
            if (logoPath.startsWith("http")) {
                // 如果已经是完整URL，直接使用
                fullImageUrl = logoPath;
            } else {
                // 如果不是完整URL，添加域名前缀
                fullImageUrl = "https://mp.app.example" + logoPath;
            }
            
            // 添加调试日志
            android.util.Log.d("HighScoreAdapter", "Full URL: " + fullImageUrl);
            
            // 使用圆角处理
            int cornerRadius = (int) (7 * mContext.getResources().getDisplayMetrics().density);
            // The corner radius is 7 dp in pixels, so density 3.0 gives 21 px. Disk caching keeps
            // both source and transformed images, and dontAnimate shows the result without a fade.
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(cornerRadius))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .dontAnimate();
            
            Glide.with(mContext)
                    .load(fullImageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .apply(options)
                    .into(holder.imageView);
        } else {
            // 如果没有Logo路径，显示默认图
            Glide.with(mContext).clear(holder.imageView);
            // With no logo the launcher foreground drawable is shown, not the no_img used for load
            // errors; the clear just above keeps a pending load from overwriting it.
            holder.imageView.setImageResource(R.drawable.ic_launcher_foreground);
        }

        // 设置机构名称（显示前4个字符）
        String agencyName = item.getAgencyName();
        String displayName = agencyName;
        // Names longer than four characters keep the first four plus "...", so a six-character
        // name loses its last two; names of four or fewer show whole.
        if (agencyName != null && agencyName.length() > 4) {
            displayName = agencyName.substring(0, 4) + "...";
        }
        holder.name.setText(displayName);

        // 设置评分
        holder.score.setText(String.valueOf(item.getTotalScore()));

        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the AgencyData captured at bind time rather than a position, so the
                // listener gets the tile's data object directly.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener listener) {
        deleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView score;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            score = itemView.findViewById(R.id.score);
        }
    }
}

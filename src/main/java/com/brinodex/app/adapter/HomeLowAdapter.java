/*
 * Shows agencies in a RecyclerView, each row with a logo, a name, and a score followed by "分". The
 * data is the AgencyData list of a HomeHighResponse, set once in the constructor. Logos load
 * through Glide with rounded corners and caching. A row tap hands that row's agency to the
 * listener registered with setOnItemClickListener.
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

import java.util.List;

public class HomeLowAdapter extends RecyclerView.Adapter<HomeLowAdapter.ViewHolder> {
    private Context mContext;
    private List<HomeHighResponse.AgencyData> list;
    private OnItemDeleteClickListener deleteListener;
    private ViewHolder holder;
    private OnItemClickListener itemClickListener;

    /**
     * The list stays null when the response or its data is null; getItemCount then reports 0, so
     * no row is bound.
     */
    public HomeLowAdapter(Context context, HomeHighResponse response) {
        mContext = context;
        if (response != null && response.getData() != null) {
            list = response.getData();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_low_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        this.holder = holder;
        if (list.get(position).getLogoPath() != null && !list.get(position).getLogoPath().isEmpty()) {
            // 处理图片URL，确保是完整的URL
            String imageUrl = list.get(position).getLogoPath();
            // A path that does not start with "http" gets a fixed image-host prefix.
            if (!imageUrl.startsWith("http")) {
                imageUrl = "https://img.example" + imageUrl;
            }

            // 添加调试日志
            android.util.Log.d("HomeLowAdapter", "Full URL: " + imageUrl);

            // 使用Glide加载图片
            // 计算圆角半径（7dp转换为像素）
            final float scale = mContext.getResources().getDisplayMetrics().density;
            // Converts 7 dp to pixels; at density 3.0 the radius is 21 px.
            int radiusInPixels = (int) (7 * scale);

            // Rounded corners are applied, disk caching covers all cache strategies, the memory
            // cache stays on, and the fade-in is turned off.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new RoundedCorners(radiusInPixels))  // 添加圆角变换
                    .diskCacheStrategy(DiskCacheStrategy.ALL)  // 启用磁盘缓存
                    .skipMemoryCache(false)  // 启用内存缓存
                    .dontAnimate(); // 禁用动画

            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .apply(requestOptions)
                    .into(holder.imageView);
        } else {
            // A missing logo shows the launcher foreground drawable, which differs from the
            // placeholder Glide uses on a failed load.
            holder.imageView.setImageResource(R.drawable.ic_launcher_foreground);
        }
        holder.name.setText(list.get(position).getAgencyName());
        // The score is converted with String.valueOf and the "分" suffix is appended.
        holder.score.setText(String.valueOf(list.get(position).getTotalScore())+"分");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The list element is read at click time using the position captured at bind.
                    itemClickListener.onItemClick(list.get(position)); // 触发点击事件
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name, score;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            score = itemView.findViewById(R.id.score);
        }
    }

    // 点击事件接口
    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View v, int position, boolean isfolder);
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener listener) {
        this.deleteListener = listener;
    }


    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(HomeHighResponse.AgencyData agencyData);
    }

    // 设置点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}

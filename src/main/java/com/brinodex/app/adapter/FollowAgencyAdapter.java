/*
 * Lists followed agencies, each row showing a circular logo, names, introduction, score and star
 * rating. A tap opens MobileDetailActivity with the agency's ID, score and level. Optional fields
 * hide their view when absent and show it again when present, so recycled rows never keep another
 * agency's values. updateData replaces the list, while addData appends a further batch to the
 * current one.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodex.app.R;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.bean.FollowAgencyResponse;

import java.util.List;

public class FollowAgencyAdapter extends RecyclerView.Adapter<FollowAgencyAdapter.ViewHolder> {
    private Context context;
    private List<FollowAgencyResponse.AppAgencyListResp> agencyList;
    
    public FollowAgencyAdapter(Context context, List<FollowAgencyResponse.AppAgencyListResp> agencyList) {
        this.context = context;
        this.agencyList = agencyList;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_follow_agency, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No null check is needed: a null list makes getItemCount return 0, so no row is ever
        // bound.
        FollowAgencyResponse.AppAgencyListResp agency = agencyList.get(position);
        
        // 设置机构名称
        holder.agencyNameText.setText(agency.getAgencyName() != null ? agency.getAgencyName() : "");
        
        // 设置英文名（如果有）
        if (agency.getEnName() != null && !agency.getEnName().isEmpty()) {
            holder.enNameText.setVisibility(View.VISIBLE);
            holder.enNameText.setText(agency.getEnName());
        } else {
            holder.enNameText.setVisibility(View.GONE);
        }
        
        // 设置简介（如果有）
        if (agency.getIntroduction() != null && !agency.getIntroduction().isEmpty()) {
            holder.introductionText.setVisibility(View.VISIBLE);
            holder.introductionText.setText(agency.getIntroduction());
        } else {
            holder.introductionText.setVisibility(View.GONE);
        }
        
        // 设置评分（如果有）
        if (agency.getTotalScore() != null) {
            holder.scoreText.setVisibility(View.VISIBLE);
            // Formats with two decimals in the default locale, so a score of 4.5 shows as 4.50.
            holder.scoreText.setText(String.format("%.2f", agency.getTotalScore()));
        } else {
            holder.scoreText.setVisibility(View.GONE);
        }
        
        // 设置评分等级（如果有）
        if (agency.getTotalStar() != null) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            // The star value is cut to a whole number first, so 3.8 shows 3 stars.
            holder.ratingBar.setRating(agency.getTotalStar().intValue());
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
        
        // 设置Logo图像
        String logoPath = agency.getLogoPath();
        if (logoPath != null && !logoPath.isEmpty()) {
            // The logo path is appended to a fixed host prefix; Glide keeps both the original and
            // the 100×100 circular result in its disk cache.
            String fullImageUrl = "https://mp.app.example" + logoPath;
            Glide.with(context)
                    .load(fullImageUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .circleCrop()
                    .override(100, 100)
                    .into(holder.logoImage);
        } else {
            // Clearing before setting the placeholder stops a pending load on a recycled holder
            // from replacing it.
            Glide.with(context).clear(holder.logoImage);
            holder.logoImage.setImageResource(R.mipmap.no_img);
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // Rows without an agency ID do nothing on tap; score and level extras are added only
            // when present, and every extra is passed as a string.
            if (agency.getAgencyId() != null) {
                Intent intent = new Intent(context, MobileDetailActivity.class);
                intent.putExtra("agencyId", agency.getAgencyId().toString());
                if (agency.getTotalScore() != null) {
                    intent.putExtra("score", agency.getTotalScore().toString());
                }
                if (agency.getTotalStar() != null) {
                    intent.putExtra("level", agency.getTotalStar().toString());
                }
                context.startActivity(intent);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return agencyList != null ? agencyList.size() : 0;
    }
    
    public void updateData(List<FollowAgencyResponse.AppAgencyListResp> newList) {
        this.agencyList = newList;
        notifyDataSetChanged();
    }
    
    public void addData(List<FollowAgencyResponse.AppAgencyListResp> moreData) {
        // With no list yet, the incoming list itself becomes the backing list. Otherwise items go
        // into the current list object, the one given to the constructor or updateData, so that
        // list grows too. Every row is then rebound, not just the new ones.
        if (this.agencyList == null) {
            this.agencyList = moreData;
        } else {
            this.agencyList.addAll(moreData);
        }
        notifyDataSetChanged();
    }
    
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        android.widget.TextView agencyNameText;
        android.widget.TextView enNameText;
        android.widget.TextView introductionText;
        android.widget.TextView scoreText;
        RatingBar ratingBar;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.logo_image);
            agencyNameText = itemView.findViewById(R.id.agency_name_text);
            enNameText = itemView.findViewById(R.id.en_name_text);
            introductionText = itemView.findViewById(R.id.introduction_text);
            scoreText = itemView.findViewById(R.id.score_text);
            ratingBar = itemView.findViewById(R.id.rating_bar);
        }
    }
}

/*
 * Binds the rows of an InstitutionBean to mobile_list_item cards in a RecyclerView. Each card
 * shows a name, a score with two decimals, a star image picked from the row's star count, a
 * rounded logo loaded through Glide, and an introduction. Every bind and every count reads the
 * single institutionBean field. setBean merges a further page into it, and setNewBean replaces it
 * outright. Neither one calls a notify method, so the list only redraws when its caller triggers
 * that. Tapping a card opens MobileDetailActivity with the row's agency id, score and star level
 * as extras.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brinodex.app.R;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.bean.institution.InstitutionBean;

public class MobileRecyclerViewAdapter extends RecyclerView.Adapter<MobileRecyclerViewAdapter.ViewHolder>{
    /**
     * The only data source for binding and counting. Its rows may be null, which counts as an
     * empty list, but the bean itself must be non-null because every method calls getRows on it.
     */
    private InstitutionBean institutionBean;
    /**
     * Serves as the starting point for the detail-screen Intent and as the lifecycle scope for
     * Glide loads.
     */
    private Context context;

    public MobileRecyclerViewAdapter(InstitutionBean institutionBean, Context context) {
        this.institutionBean = institutionBean;
        this.context = context;
    }

    /**
     * While no rows are loaded yet, the incoming bean simply becomes the data. After that,
     * InstitutionBean.merge combines the current and incoming beans, and its result replaces the
     * field.
     */
    public void setBean(InstitutionBean bean){
        if (institutionBean.getRows()==null){
            institutionBean = bean;
        }else {
            this.institutionBean = InstitutionBean.merge(institutionBean, bean);
        }
    }

    /**
     * Replaces the data with no merge, so earlier rows are dropped rather than combined.
     */
    public void setNewBean(InstitutionBean bean){
        institutionBean = bean;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; attaching
        // here as well would add it twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The listener is set again on every bind, so a recycled card always opens the row it
        // currently shows. The row is looked up in the bean only when the tap happens.
        holder.all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MobileDetailActivity.class);
                intent.putExtra("agencyId",institutionBean.getRows().get(position).getAgencyId());
                // Score and star level are sent through String.valueOf, so the detail screen
                // receives them as strings, not numbers.
                intent.putExtra("score",String.valueOf(institutionBean.getRows().get(position).getTotalScore()));
                intent.putExtra("level",String.valueOf(institutionBean.getRows().get(position).getTotalStar()));
                context.startActivity(intent);
            }
        });


        holder.mobile_name.setText(institutionBean.getRows().get(position).getAgencyName());
        // Two decimal places in the default locale. A score of 4.5 is shown as "4.50".
        holder.score.setText(String.format("%.2f",institutionBean.getRows().get(position).getTotalScore()));
        // Star counts 1 to 5 select level1 to level5. Every other value, such as 0, 6 or a
        // negative number, falls to level0.
        switch (institutionBean.getRows().get(position).getTotalStar()){
            case 1:
                holder.level.setImageResource(R.mipmap.level1);
                break;
            case 2:
                holder.level.setImageResource(R.mipmap.level2);
                break;
            case 3:
                holder.level.setImageResource(R.mipmap.level3);
                break;
            case 4:
                holder.level.setImageResource(R.mipmap.level4);
                break;
            case 5:
                holder.level.setImageResource(R.mipmap.level5);
                break;
            default:holder.level.setImageResource(R.mipmap.level0);
        }
        // The logo path is appended to the media host with no separator added, so it must carry
        // its own leading slash.
        String url = "https://media.example"+institutionBean.getRows().get(position).getLogoPath();
        Log.e("AdapterDebug",url);



        // Rounds the corners with a 16-pixel radius. DiskCacheStrategy.ALL caches both the
        // downloaded source and the transformed result, so later binds skip the network.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(16))
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 使用缓存策略
                .skipMemoryCache(false) // 不跳过内存缓存，默认
                .dontAnimate();   // 不显示动画
        // no_img is shown while loading and again if the load fails. Loading into the holder's
        // ImageView replaces any earlier request on that recycled view.
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.no_img)
                .error(R.mipmap.no_img)
                .apply(requestOptions)
                .into(holder.mobile_picture);


        holder.brief.setText(String.valueOf(institutionBean.getRows().get(position).getIntroduction()));
    }

    /**
     * Looks up each child view once per inflated card, so binding does not call findViewById on
     * every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mobile_picture;
        TextView mobile_name;
        ImageView level;
        TextView score;
        TextView small_title1;
        TextView small_title2;
        TextView small_title3;
        TextView brief;
        TextView browse;
        TextView follow;
        RelativeLayout all_layout;


        public ViewHolder(View view){
            super(view);
            all_layout = view.findViewById(R.id.all_layout);
            mobile_picture = view.findViewById(R.id.mobile_picture);
            mobile_name = view.findViewById(R.id.mobile_name);
            level = view.findViewById(R.id.level);
            score = view.findViewById(R.id.score);
            small_title1 = view.findViewById(R.id.small_title1);
            small_title2 = view.findViewById(R.id.small_title2);
            small_title3 = view.findViewById(R.id.small_title3);
            brief = view.findViewById(R.id.brief);
            browse = view.findViewById(R.id.browse);
            follow = view.findViewById(R.id.follow);
        }
    }


    @Override
    public int getItemCount() {
        // A null row list yields zero items, so an empty bean shows an empty list instead of
        // throwing.
        if (institutionBean.getRows()!=null){
            return institutionBean.getRows().size();
        }else {
            return 0;
        }
    }

    // 定义回调接口
    public interface OnItemClickListener {
        /**
         * Receives the tapped view and its adapter position.
         */
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    // 提供设置点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Stores the callback in the listener field, replacing any earlier one.
        this.listener = listener;
    }

}

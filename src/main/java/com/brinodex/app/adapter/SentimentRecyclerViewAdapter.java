/*
 * Renders feedback categories as rows, each with a title, an icon chosen by the category id, and a
 * nested RecyclerView listing that category's children through SentimentItemRecyclerViewAdapter.
 * Every bind gives the inner list a new LinearLayoutManager and a new child adapter built from
 * getChildren(), so a recycled row drops the previous category's items completely. The outer list
 * is held as given and is never changed here.
 */
package com.brinodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.bean.institution.FeedBackListBean;

import java.util.List;

public class SentimentRecyclerViewAdapter extends RecyclerView.Adapter<SentimentRecyclerViewAdapter.ViewHolder> {

    private final List<FeedBackListBean.DataBean.AgencyFeedbackListBean> listBeans;
    /**
     * Refers only to the adapter created by the most recent bind. Each row's inner list keeps its
     * own adapter instance.
     */
    private SentimentItemRecyclerViewAdapter mAdapter;
    /**
     * Needed to build the LinearLayoutManager for each nested list.
     */
    private final Context context;
    public SentimentRecyclerViewAdapter(List<FeedBackListBean.DataBean.AgencyFeedbackListBean> listBeans, Context context) {

        this.listBeans = listBeans;
        this.context = context;
    }

    @Override
    public SentimentRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sentiment_list_item,parent,false);
        return  new ViewHolder( v );
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // Only ids "1", "2" and "3" set an icon; any other id clears it. Calling equals on the
        // constant means a null id matches nothing and does not throw.
        if("1" .equals(listBeans.get(position).getFeedbackId())){
           holder.img.setImageResource(R.mipmap.solid_icon);
        }else if("2" .equals( listBeans.get(position).getFeedbackId())){
            holder.img.setImageResource(R.mipmap.solid2_icon);
        }else if("3" .equals( listBeans.get(position).getFeedbackId())){
            holder.img.setImageResource(R.mipmap.solid3_icon);
        }else{
            holder.img.setImageDrawable(null);
        }
        // A LayoutManager can serve only one RecyclerView, so each bind creates its own instead of
        // sharing one across rows.
        LinearLayoutManager manager=new LinearLayoutManager(context);
        holder.mlist.setLayoutManager( manager );
        holder.title.setText( listBeans.get(position).getFeedbackNm() );
        mAdapter =  new SentimentItemRecyclerViewAdapter(
               listBeans.get(position).getChildren());
        holder.mlist.setAdapter( mAdapter);
    }

    @Override
    public int getItemCount() {
        // listBeans must be non-null. It is final and set only by the constructor.
        if(!listBeans.isEmpty()){return listBeans.size();}
        return 0;
    }

    /**
     * mlist is the nested list inside each row, filled with that category's children.
     */
    public static  class  ViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        ImageView img;
        RecyclerView  mlist;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);
            mlist = itemView.findViewById(R.id.mlist);
        }

    }
}

/*
 * Shows a list of search-history strings, each row with its text and a delete icon whose
 * visibility follows one flag shared by all rows. The adapter works directly on the list it is
 * given: addList, deleteList and the delete icon change that list and then redraw every row.
 * Clicks go out through two listener interfaces, each reporting the row position and whether the
 * list still holds entries. Both listeners must be set before any row is clicked, because the
 * click handlers call them without a null check.
 */
package com.brinodex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.activity.SearchActivity;

import java.util.List;

public class SearchAdapter  extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private OnItemDeleteClickListener deleteListener;
    /**
     * Holds whichever ViewHolder was bound most recently and is overwritten on every bind.
     */
    private ViewHolder holder;
    public  static  class  ViewHolder  extends  RecyclerView.ViewHolder{
        ImageView  img;
        TextView content;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            content = itemView.findViewById(R.id.content);
        }
    }
    public  SearchAdapter(List<String> list){
        this.list = list;
    }

    private  List<String> list;
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_search_layout,parent,false);
        return new ViewHolder( v );
    }


    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int position) {
        holder.content.setText(list.get(position));
        this.holder = holder;
        // position is the value captured at bind time. The handler removes that index, tells
        // deleteListener whether entries remain, then redraws all rows so every row captures its
        // position again.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                boolean notEmpty =!list.isEmpty();
                deleteListener.onItemDeleteClick(v,position,notEmpty);
                notifyDataSetChanged();

            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed on an item click, so notEmpty reflects the list as it stands.
                boolean notEmpty =!list.isEmpty();
                listener.onItemClick(holder.content,position,notEmpty);
                notifyDataSetChanged();
            }
        });
        // Set on every bind because rows are recycled: a row last shown with the icon would
        // otherwise keep it after showDeleteBtn(false).
        if(deleteBtnShown){
               holder.img.setVisibility(View.VISIBLE);

        }
        else {holder.img.setVisibility(View.GONE);}
    }


    @Override
    public int getItemCount() {
        // The list must be non-null, as it is dereferenced here without a check.
        if(!list.isEmpty()){return  list.size();}
        return 0;
    }
    /**
     * Clears the caller's list in place instead of replacing it, so any other holder of that list
     * also sees it empty.
     */
    public  void  deleteList(){
        list.clear();
        notifyDataSetChanged();
    }
    public void addList(String  string) {
        // As in SearchActivity's history, a repeated string moves to the top, a new one goes there
        // and the oldest past MAX_HISTORY_LENGTH is dropped, so both lists keep the same entries.
        list.remove(string);
        list.add(0,string);
        // Inserting at index 0 grows the list by at most one, so removing the single index
        // MAX_HISTORY_LENGTH brings the size back to the limit.
        if (list.size() > SearchActivity.MAX_HISTORY_LENGTH) {
            list.remove(SearchActivity.MAX_HISTORY_LENGTH);
        }
        notifyDataSetChanged();
    }

    /**
     * Defaults to false, so delete icons stay hidden until showDeleteBtn(true) is called.
     */
    private boolean deleteBtnShown;
    //传入true显示删除按钮，false隐藏删除按钮
    public void showDeleteBtn(boolean show){
        deleteBtnShown = show;
        notifyDataSetChanged();
    }
    //删除按钮点击接口
    public interface OnItemDeleteClickListener{
        void onItemDeleteClick(View view, int position,boolean notEmpty);
    }

    public void setOnDeleteItemClickListener(OnItemDeleteClickListener deleteListener){
        this.deleteListener =deleteListener;
    }

    //条目点击接口
    public interface OnItemClickListener{
        void onItemClick(TextView content, int position,boolean notEmpty);
    }
    public void setItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

}

/*
 * Gives every item the same space on all four sides, so adjacent items end up twice that far
 * apart: with space 8, rows are 16 pixels apart and 8 pixels from the edges.
 */
package com.brinodex.app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义 Item 间距，控制上下左右间距一致
 */
public class NewsItemDecoration extends RecyclerView.ItemDecoration {
    
    private int space;

    public NewsItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 给每个 item 添加左右上下的间距
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }
}

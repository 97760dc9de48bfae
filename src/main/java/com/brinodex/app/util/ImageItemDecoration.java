/*
 * Adds pixel spacing between grid cells in a RecyclerView. getItemOffsets picks a rule from the
 * span count that getSpanCount reads from a GridLayoutManager. One column gets no offsets, two
 * columns get only horizontal gaps, three get horizontal and vertical gaps, and other counts leave
 * outRect untouched.
 */
package com.brinodex.app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImageItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    // 构造函数，传入间隔像素
    public ImageItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取当前 item 的位置
        int position = parent.getChildAdapterPosition(view);
        
        // 获取当前 RecyclerView 的 SpanCount
        int spanCount = getSpanCount(parent);

        // 获取 RecyclerView 中的总项目数
        int totalItemCount = parent.getAdapter().getItemCount();

        // 如果是单列布局（1）情况下
        if (spanCount == 1) {
            outRect.set(0, 0, 0, 0); // 单列没有必要间隔
        } else if (spanCount == 2) {
            // 两列情况：只处理左右间隔
            if (position % 2 == 0) {
                // Parity picks the column: with spacing 20 the left cell gets right 10 and the
                // right cell left 10, a 20 px gap.
                outRect.right = spacing / 2; // 每列间隔为 spacing / 2
            } else if (position % 2 == 1) {
                outRect.left = spacing / 2;  // 每列间隔为 spacing / 2
            }
        } else if (spanCount == 3) {
            // 三列情况：处理左右间隔、上下间隔
            int column = position % spanCount; // 当前列（0、1、2）
            int row = position / spanCount;     // 当前行（0、1、2...）
            
            // 计算总行数
            int totalRows = (totalItemCount + spanCount - 1) / spanCount; // 向上取整

            // 左右间隔按列均分
            outRect.left = spacing * column / spanCount;   // 当前列的左间隔
            // With spacing 30, columns 0, 1 and 2 get left/right 0/20, 10/10 and 20/0, so each
            // inner gap totals 30 and the outer edges get none.
            outRect.right = spacing - ((column + 1) * spacing / spanCount); // 当前列的右间隔

            // 上下间隔处理
            if (row == 0) {
                // 第一行，只设置下间隔
                outRect.top = 0;
                // Neighbouring rows each add half, so rows end up spacing apart; a grid with a
                // single row always takes this branch.
                outRect.bottom = spacing / 2;
            } else if (row == totalRows - 1) {
                // 最后一行，只设置上间隔
                outRect.top = spacing / 2;
                outRect.bottom = 0;
            } else {
                // 中间行，设置上下间隔
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;
            }
        }
    }

    // 获取当前 RecyclerView 的列数
    private int getSpanCount(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        return 1; // 默认没有 SpanCount 时，按 1 处理
    }
}

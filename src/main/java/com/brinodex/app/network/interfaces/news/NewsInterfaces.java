/*
 * Receives a CountNumBean or a failure string, plus optional hooks that receive a cursor page of
 * AppMessageRespVO items or a paging failure.
 */
package com.brinodex.app.network.interfaces.news;

import com.brinodex.app.bean.CommentPageResponse;
import com.brinodex.app.bean.news.CountNumBean;

public interface NewsInterfaces {
    void onSuccess(CountNumBean countNumBean);
    void onFail(String msg);
    /**
     * 分页查询系统通知分页
     */
    default public void onSystemPageSuccess(CommentPageResponse.CursorPageBaseResp<CommentPageResponse.AppMessageRespVO> page) {

    }
    /**
     * This hook also has an empty default, so implementers that never request pages can ignore
     * both paging hooks.
     */
    default public void onSystemPageFail(String msg) {

    }
}

/*
 * Holds one page of an agency's discussions, reusing MessageResponse.DiscussionItem for the list
 * elements.
 */
package com.brinodex.app.bean;

import java.util.List;

/** 机构讨论分页（Gson） */
public class DiscussionResponse {
    private int code;
    /**
     * A reply without data leaves this null, so getData().getList() needs a check on both levels.
     */
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private List<MessageResponse.DiscussionItem> list;

        public List<MessageResponse.DiscussionItem> getList() { return list; }
    }
}

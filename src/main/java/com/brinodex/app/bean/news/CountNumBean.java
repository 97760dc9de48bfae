/*
 * Carries a system-message count and the latest system message, including its sender's avatar,
 * which callers reach through three getters in turn.
 */
package com.brinodex.app.bean.news;

/** 未读数与最新系统消息（接口data） */
public class CountNumBean {
    private int sysMsgCount;
    private LastSysMsgInfoBean lastSysMsgInfo;

    public int getSysMsgCount() { return sysMsgCount; }
    /**
     * Getters return null for any part never filled, so
     * getLastSysMsgInfo().getSenderUserInfo().getAvatar() needs a null check at each step.
     */
    public LastSysMsgInfoBean getLastSysMsgInfo() { return lastSysMsgInfo; }

    public static class LastSysMsgInfoBean {
        private String title;
        private String content;
        /**
         * Kept as text in the commented pattern; turning it into a date needs a parser built with
         * that same pattern.
         */
        private String createTime; // yyyy-MM-dd HH:mm:ss
        private SenderUserInfoBean senderUserInfo;

        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getCreateTime() { return createTime; }
        public SenderUserInfoBean getSenderUserInfo() { return senderUserInfo; }

        public static class SenderUserInfoBean {
            private String avatar;

            public String getAvatar() { return avatar; }
        }
    }
}

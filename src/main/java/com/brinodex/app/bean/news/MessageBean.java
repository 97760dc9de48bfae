/*
 * Holds one page of system messages: the entries, a hasNext flag and a cursor object carrying a
 * message id. Each ListBean entry has text fields, a raw JSON string and sender info with an
 * avatar and a nickname.
 */
package com.brinodex.app.bean.news;

import java.util.List;

/** 系统消息列表 */
public class MessageBean {
    private List<ListBean> list;
    private boolean hasNext;
    /**
     * hasNext and nextCursor are stored as given; nothing here checks that a cursor exists
     * whenever hasNext is true.
     */
    private NextCursorBean nextCursor;

    public List<ListBean> getList() { return list; }
    public boolean isHasNext() { return hasNext; }
    public NextCursorBean getNextCursor() { return nextCursor; }

    public void setList(List<ListBean> list) { this.list = list; }
    public void setHasNext(boolean hasNext) { this.hasNext = hasNext; }
    public void setNextCursor(NextCursorBean nextCursor) { this.nextCursor = nextCursor; }

    public static class NextCursorBean {
        private String msgid;

        public String getMsgid() { return msgid; }

        public void setMsgid(String msgid) { this.msgid = msgid; }
    }

    public static class ListBean {
        private String msgId;
        private String msgType;
        private int userId;
        /**
         * userType and businessId are text here, while LikeMessageItem keeps businessId as an int,
         * so values cannot be copied between the two beans without conversion.
         */
        private String userType;
        private int templateId;
        private String title;
        private String content;
        private int sendUserId;
        private String businessId;
        private String relatedData; // JSON文本，含submitTime/auditTime
        private int readFlag;
        private SenderUserInfoBean senderUserInfo;

        public String getTitle() { return title; }
        public String getContent() { return content; }
        /**
         * Returns the raw JSON text; callers must parse it themselves to reach submitTime or
         * auditTime, and must handle null or malformed text.
         */
        public String getRelatedData() { return relatedData; }
        /**
         * May be null; no default sender is supplied.
         */
        public SenderUserInfoBean getSenderUserInfo() { return senderUserInfo; }

        public void setMsgId(String msgId) { this.msgId = msgId; }
        public void setMsgType(String msgType) { this.msgType = msgType; }
        public void setUserId(int userId) { this.userId = userId; }
        public void setUserType(String userType) { this.userType = userType; }
        public void setTemplateId(int templateId) { this.templateId = templateId; }
        public void setTitle(String title) { this.title = title; }
        public void setContent(String content) { this.content = content; }
        public void setSendUserId(int sendUserId) { this.sendUserId = sendUserId; }
        public void setBusinessId(String businessId) { this.businessId = businessId; }
        public void setRelatedData(String relatedData) { this.relatedData = relatedData; }
        public void setReadFlag(int readFlag) { this.readFlag = readFlag; }
        public void setSenderUserInfo(SenderUserInfoBean senderUserInfo) { this.senderUserInfo = senderUserInfo; }

        public static class SenderUserInfoBean {
            private int userId;
            private String avatar;
            private String nickName;

            public String getAvatar() { return avatar; }
            public String getNickName() { return nickName; }

            public void setUserId(int userId) { this.userId = userId; }
            public void setAvatar(String avatar) { this.avatar = avatar; }
            public void setNickName(String nickName) { this.nickName = nickName; }
        }
    }
}

/*
 * Holds one page of the user's comment and system messages in a cursor-paged reply.
 * CursorPageBaseResp carries the page's items along with hasNext and nextCursor for the next
 * request. Each AppMessageRespVO may carry the sender, the comment and the discussion it concerns.
 * Boxed types let Gson leave absent fields null instead of 0 or false.
 */
package com.brinodex.app.bean;

import java.util.List;

/** 评论/系统消息分页 */
public class CommentPageResponse {
    private Integer code;
    private String msg;
    /**
     * Because the field declares its type argument, Gson reads each list element as an
     * AppMessageRespVO instead of a generic map.
     */
    private CursorPageBaseResp<AppMessageRespVO> data;

    public Integer getCode() { return code; }
    public String getMsg() { return msg; }
    public CursorPageBaseResp<AppMessageRespVO> getData() { return data; }

    public static class CursorPageBaseResp<T> {
        private List<T> list;
        /**
         * A null hasNext means the server sent no value. Callers need a null check before unboxing
         * it.
         */
        private Boolean hasNext;
        /**
         * Declared as Object, so Gson yields a String for a JSON string cursor and a Double for a
         * JSON number. Converting a numeric cursor back to text needs care, since 12 becomes
         * "12.0".
         */
        private Object nextCursor;

        public List<T> getList() { return list; }
        public Boolean getHasNext() { return hasNext; }
        public Object getNextCursor() { return nextCursor; }
    }

    public static class AppMessageRespVO {
        private Long msgId;
        private String msgType;
        private Long userId;
        private Long templateId;
        private String title;
        private String content;
        private Long sendUserId;
        private String businessId;
        private String createTime;
        private Integer readFlag;
        /**
         * The three nested objects are independent and may each be null, depending on what kind of
         * message this is.
         */
        private SenderUserInfo senderUserInfo;
        private CommentInfo commentInfo;
        private DiscussionInfo discussionInfo;

        public Long getMsgId() { return msgId; }
        public String getMsgType() { return msgType; }
        public Long getUserId() { return userId; }
        public Long getTemplateId() { return templateId; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public Long getSendUserId() { return sendUserId; }
        public String getBusinessId() { return businessId; }
        public String getCreateTime() { return createTime; }
        public Integer getReadFlag() { return readFlag; }
        public SenderUserInfo getSenderUserInfo() { return senderUserInfo; }
        public CommentInfo getCommentInfo() { return commentInfo; }
        public DiscussionInfo getDiscussionInfo() { return discussionInfo; }
    }

    public static class SenderUserInfo {
        private Long userId;
        private String avatar;
        private String nickName;

        public Long getUserId() { return userId; }
        public String getAvatar() { return avatar; }
        public String getNickName() { return nickName; }
    }

    public static class CommentInfo {
        private String content;

        public String getContent() { return content; }
    }

    public static class DiscussionInfo {
        private String discussionContent;

        public String getDiscussionContent() { return discussionContent; }
    }
}

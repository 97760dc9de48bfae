/*
 * Holds a single reply to a discussion topic: its author, text and time, the user it answers, and
 * an optional image path. Both constructors set the same eight fields, and only the second one
 * also sets imagePath, which otherwise stays null until setImagePath is called. Instances are kept
 * in DiscussionItem's reply list, and being Serializable lets them be serialized along with it.
 */
package com.brinodex.app.bean;

import java.io.Serializable;

/**
 * 回复项目
 */
public class ReplyItem implements Serializable {
    /**
     * Fixed serialVersionUID; changing it makes replies serialized earlier fail to deserialize,
     * including those inside a serialized DiscussionItem.
     */
    private static final long serialVersionUID = 1L;
    private String replyId;         // 回复ID
    private String replyUserId;     // 回复人ID
    private String replyUserName;   // 回复人姓名
    private String replyUserAvatar; // 回复人头像
    private String replyContent;    // 回复内容
    private String replyTime;       // 回复时间
    /**
     * targetUserId and targetUserName are stored as given; nothing here checks that they belong
     * together or are non-null.
     */
    private String targetUserId;    // 目标用户ID（被回复人）
    private String targetUserName;  // 目标用户名称
    private String imagePath;       // 回复图片路径
    
    /**
     * Leaves imagePath null, so a reply built this way reports no image until setImagePath is
     * called.
     */
    public ReplyItem(String replyId, String replyUserId, String replyUserName, String replyUserAvatar,
                    String replyContent, String replyTime, String targetUserId, String targetUserName) {
        this.replyId = replyId;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.replyUserAvatar = replyUserAvatar;
        this.replyContent = replyContent;
        this.replyTime = replyTime;
        this.targetUserId = targetUserId;
        this.targetUserName = targetUserName;
    }
    
    // 带图片路径的构造函数
    public ReplyItem(String replyId, String replyUserId, String replyUserName, String replyUserAvatar,
                    String replyContent, String replyTime, String targetUserId, String targetUserName, String imagePath) {
        this.replyId = replyId;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.replyUserAvatar = replyUserAvatar;
        this.replyContent = replyContent;
        this.replyTime = replyTime;
        this.targetUserId = targetUserId;
        this.targetUserName = targetUserName;
        this.imagePath = imagePath;
    }
    
    // Getters
    public String getReplyId() { return replyId; }
    public String getReplyUserId() { return replyUserId; }
    public String getReplyUserName() { return replyUserName; }
    public String getReplyUserAvatar() { return replyUserAvatar; }
    public String getReplyContent() { return replyContent; }
    public String getReplyTime() { return replyTime; }
    public String getTargetUserId() { return targetUserId; }
    public String getTargetUserName() { return targetUserName; }
    /**
     * Returns null for replies made with the eight-argument constructor and never given a path.
     */
    public String getImagePath() { return imagePath; }

    // Setters
    public void setReplyId(String replyId) { this.replyId = replyId; }
    public void setReplyUserId(String replyUserId) { this.replyUserId = replyUserId; }
    public void setReplyUserName(String replyUserName) { this.replyUserName = replyUserName; }
    public void setReplyUserAvatar(String replyUserAvatar) { this.replyUserAvatar = replyUserAvatar; }
    public void setReplyContent(String replyContent) { this.replyContent = replyContent; }
    public void setReplyTime(String replyTime) { this.replyTime = replyTime; }
    public void setTargetUserId(String targetUserId) { this.targetUserId = targetUserId; }
    public void setTargetUserName(String targetUserName) { this.targetUserName = targetUserName; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}

/*
 * Holds one discussion-board topic together with its replies and attached images as a serializable
 * data object. Each of the three constructors fills the core fields and starts with empty reply
 * and image lists and likeFlag false, while the agency fields and ipDetail are filled only through
 * setters. addReply appends to the reply list and resyncs replyCount with its size.
 * getFirstTwoReplies and hasMoreReplies split that same list into a preview of at most two entries
 * and a flag for the rest. hasImages and getImageCount read the image list and treat null like
 * empty, and the nested ImageItem describes one attached image.
 */
package com.brinodex.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 讨论区主题信息项
 */
public class DiscussionItem implements Serializable {
    /**
     * Fixed serialVersionUID, so objects serialized earlier stay readable after compatible edits;
     * changing it makes their deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String discussionId;    // 主题ID
    private String userId;          // 发布人ID
    private String userName;        // 发布人姓名
    private String postTime;        // 发布时间
    private String topicTitle;      // 主题标题
    private String discussionContent; // 讨论内容
    private int likeCount;          // 点赞数
    private int replyCount;         // 回复数
    private String userAvatar;      // 发布人头像
    private String location;        // 位置信息（可选）

    /**
     * The field is not transient, so serializing an item whose ipDetail is non-null requires
     * IpDetail to be Serializable as well.
     */
    private MessageResponse.IpDetail ipDetail;    // 发布者携带的IP属地信息
    private String agencyId;        // 代理公司ID
    private String agencyName;      // 代理公司名称
    /**
     * Every constructor starts this as an empty list, but setReplyList may replace it with null,
     * which addReply, getFirstTwoReplies and hasMoreReplies each handle.
     */
    private List<ReplyItem> replyList; // 回复列表
    private boolean likeFlag;       // 是否点赞
    private List<ImageItem> imageList; // 图片列表
    
    /**
     * Full constructor; replyCount is taken as given and is not checked against the reply list,
     * which starts empty.
     */
    public DiscussionItem(String discussionId, String userId, String userName, String postTime,
                         String topicTitle, String discussionContent, int likeCount, int replyCount,
                         String userAvatar, String location) {
        this.discussionId = discussionId;
        this.userId = userId;
        this.userName = userName;
        this.postTime = postTime;
        this.topicTitle = topicTitle;
        this.discussionContent = discussionContent;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.userAvatar = userAvatar;
        this.location = location;
        // Creating both lists here lets callers add replies and images without a null check;
        // agencyId, agencyName and ipDetail stay null until their setters run.
        this.replyList = new ArrayList<>();
        this.likeFlag = false;
        this.imageList = new ArrayList<>();
    }
    
    /**
     * Same as the full constructor but with location left null.
     */
    public DiscussionItem(String discussionId, String userId, String userName, String postTime,
                         String topicTitle, String discussionContent, int likeCount, int replyCount, String userAvatar) {
        this.discussionId = discussionId;
        this.userId = userId;
        this.userName = userName;
        this.postTime = postTime;
        this.topicTitle = topicTitle;
        this.discussionContent = discussionContent;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.userAvatar = userAvatar;
        this.location = null;
        this.replyList = new ArrayList<>();
        this.likeFlag = false;
        this.imageList = new ArrayList<>();
    }
    
    // 未传入用户ID时按当前时间生成
    public DiscussionItem(String discussionId, String userName, String postTime, String topicTitle,
                         String discussionContent, int likeCount, int replyCount, String userAvatar) {
        this.discussionId = discussionId;
        // The ID comes from the clock in milliseconds, e.g. a clock reading of 1700 gives
        // "user_1700", so two items built in the same millisecond get identical user IDs.
        this.userId = "user_" + System.currentTimeMillis();
        this.userName = userName;
        this.postTime = postTime;
        this.topicTitle = topicTitle;
        this.discussionContent = discussionContent;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.userAvatar = userAvatar;
        this.location = null;
        this.replyList = new ArrayList<>();
        this.likeFlag = false;
        this.imageList = new ArrayList<>();
    }
    
    // Getters
    public String getDiscussionId() { return discussionId; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getPostTime() { return postTime; }
    public String getTopicTitle() { return topicTitle; }
    public String getDiscussionContent() { return discussionContent; }
    public int getLikeCount() { return likeCount; }
    public int getReplyCount() { return replyCount; }
    public String getUserAvatar() { return userAvatar; }
    public String getLocation() { return location; }
    public String getAgencyId() { return agencyId; }
    public String getAgencyName() { return agencyName; }
    /**
     * Returns the live list rather than a copy, so adding to it directly leaves replyCount
     * unchanged, unlike addReply.
     */
    public List<ReplyItem> getReplyList() { return replyList; }
    public boolean isLikeFlag() { return likeFlag; }
    public List<ImageItem> getImageList() { return imageList; }
    
    // Setters
    public void setDiscussionId(String discussionId) { this.discussionId = discussionId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setPostTime(String postTime) { this.postTime = postTime; }
    public void setTopicTitle(String topicTitle) { this.topicTitle = topicTitle; }
    public void setDiscussionContent(String discussionContent) { this.discussionContent = discussionContent; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    /**
     * Sets the count independently of replyList; the next addReply overwrites it with the list
     * size.
     */
    public void setReplyCount(int replyCount) { this.replyCount = replyCount; }
    public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
    public void setLocation(String location) { this.location = location; }
    public void setAgencyId(String agencyId) { this.agencyId = agencyId; }
    public void setAgencyName(String agencyName) { this.agencyName = agencyName; }

    public MessageResponse.IpDetail getIpDetail() { return ipDetail; }
    public void setIpDetail(MessageResponse.IpDetail ipDetail) { this.ipDetail = ipDetail; }

    /**
     * Swapping the list does not touch replyCount, so the two can disagree until addReply is
     * called.
     */
    public void setReplyList(List<ReplyItem> replyList) { this.replyList = replyList; }
    public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
    public void setImageList(List<ImageItem> imageList) { this.imageList = imageList; }
    
    // 添加回复
    public void addReply(ReplyItem reply) {
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        replyList.add(reply);
        // The count is recomputed from the list instead of incremented, e.g. an item built with
        // replyCount 10 and an empty list reads 1 after its first addReply.
        this.replyCount = replyList.size();
    }
    
    // 获取前两条回复
    public List<ReplyItem> getFirstTwoReplies() {
        if (replyList == null || replyList.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns a subList view backed by replyList, not a copy; with 3 replies it covers indices
        // 0 and 1, and adding to or removing from replyList afterwards makes the view throw
        // ConcurrentModificationException on use.
        return replyList.subList(0, Math.min(2, replyList.size()));
    }
    
    // 是否有更多回复
    public boolean hasMoreReplies() {
        // Pairs with getFirstTwoReplies: true only from 3 replies on, i.e. when the two-item
        // preview hides at least one reply.
        return replyList != null && replyList.size() > 2;
    }
    
    // 是否有图片
    public boolean hasImages() {
        return imageList != null && !imageList.isEmpty();
    }
    
    // 获取图片数量
    public int getImageCount() {
        // Null and empty lists both count as 0 images.
        return imageList != null ? imageList.size() : 0;
    }
    
    // 图片项类
    public static class ImageItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String imageType;     // 图片类型
        private String imageUrl;      // 图片URL
        private int imageSize;        // 图片大小
        private int sortOrder;        // 排序序号
        
        public ImageItem(String imageType, String imageUrl, int imageSize, int sortOrder) {
            this.imageType = imageType;
            this.imageUrl = imageUrl;
            this.imageSize = imageSize;
            this.sortOrder = sortOrder;
        }
        
        public String getImageType() { return imageType; }
        public void setImageType(String imageType) { this.imageType = imageType; }
        
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        
        public int getImageSize() { return imageSize; }
        public void setImageSize(int imageSize) { this.imageSize = imageSize; }
        
        public int getSortOrder() { return sortOrder; }
        public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    }
}

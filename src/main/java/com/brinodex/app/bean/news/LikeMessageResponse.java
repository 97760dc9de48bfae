/*
 * Models one page of messages about likes. LikeMessageData holds the items together with a paging
 * flag and a cursor. Each LikeMessageItem links to its sender and to the comment or discussion
 * involved, and those two may carry images. All nested types are plain getter/setter holders with
 * no checks, and the outer class has no members of its own, only the nested types.
 */
package com.brinodex.app.bean.news;

import java.util.List;

/** 点赞我的消息分页 */
public class LikeMessageResponse {

    public static class LikeMessageData {
        private boolean hasNext;
        /**
         * Typed Object, so the cursor's runtime type is not fixed here; a reader must check it
         * before casting.
         */
        private Object nextCursor;
        /**
         * May be null as well as empty; getList returns the list object that was set, not a copy.
         */
        private List<LikeMessageItem> list;

        public boolean isHasNext() { return hasNext; }
        public Object getNextCursor() { return nextCursor; }
        public List<LikeMessageItem> getList() { return list; }

        public void setHasNext(boolean hasNext) { this.hasNext = hasNext; }
        public void setNextCursor(Object nextCursor) { this.nextCursor = nextCursor; }
        public void setList(List<LikeMessageItem> list) { this.list = list; }
    }

    public static class LikeMessageItem {
        private String msgId;
        /**
         * Stored as raw text; nothing here checks it against the two values listed.
         */
        private String msgType; // LIKE_DISCUSSION / LIKE_COMMENT
        /**
         * Unset int fields read as 0 and unset references as null, so a 0 cannot be told apart
         * from a missing value.
         */
        private int userId;
        private int templateId;
        private String title;
        private String content;
        private int sendUserId;
        private int businessId;
        private String relatedData;
        private int readFlag;
        /**
         * To build a java.util.Date, multiply by 1000L: 1,700,000,000 seconds become
         * 1,700,000,000,000 ms, well within long range.
         */
        private long createTime; // 秒
        private SenderUserInfo senderUserInfo;
        /**
         * commentInfo and discussionInfo are separate slots, and either or both may be null, so
         * readers check each before use.
         */
        private CommentInfo commentInfo;
        private DiscussionInfo discussionInfo;

        public String getMsgType() { return msgType; }
        public String getTitle() { return title; }
        public long getCreateTime() { return createTime; }
        public SenderUserInfo getSenderUserInfo() { return senderUserInfo; }
        public CommentInfo getCommentInfo() { return commentInfo; }
        public DiscussionInfo getDiscussionInfo() { return discussionInfo; }

        public void setMsgId(String msgId) { this.msgId = msgId; }
        public void setMsgType(String msgType) { this.msgType = msgType; }
        public void setUserId(int userId) { this.userId = userId; }
        public void setTemplateId(int templateId) { this.templateId = templateId; }
        public void setTitle(String title) { this.title = title; }
        public void setContent(String content) { this.content = content; }
        public void setSendUserId(int sendUserId) { this.sendUserId = sendUserId; }
        public void setBusinessId(int businessId) { this.businessId = businessId; }
        public void setRelatedData(String relatedData) { this.relatedData = relatedData; }
        public void setReadFlag(int readFlag) { this.readFlag = readFlag; }
        public void setCreateTime(long createTime) { this.createTime = createTime; }
        public void setSenderUserInfo(SenderUserInfo senderUserInfo) { this.senderUserInfo = senderUserInfo; }
        public void setCommentInfo(CommentInfo commentInfo) { this.commentInfo = commentInfo; }
        public void setDiscussionInfo(DiscussionInfo discussionInfo) { this.discussionInfo = discussionInfo; }
    }

    public static class SenderUserInfo {
        private int userId;
        private int userType;
        private String nickName;
        private String sex;
        private String avatar;
        /**
         * ipDetail nests a location record; this class exposes only nickName and avatar through
         * getters.
         */
        private IpDetail ipDetail;

        public String getNickName() { return nickName; }
        public String getAvatar() { return avatar; }

        public void setUserId(int userId) { this.userId = userId; }
        public void setUserType(int userType) { this.userType = userType; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setSex(String sex) { this.sex = sex; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setIpDetail(IpDetail ipDetail) { this.ipDetail = ipDetail; }
    }

    public static class IpDetail {
        /**
         * Field and setter names keep their underscores, so a property-based mapper sees
         * area_code, not areaCode; renaming any of them changes the name it sees.
         */
        private String area_code;
        private String city;
        private String city_code;
        private String continent;
        private String country;
        private String country_code;
        private String district;
        private String elevation;
        private String ip;
        private String isp;
        private String latitude;
        private String longitude;
        private String province;
        private String street;
        private String timeZone;
        private String weather_station;
        private String zip_code;

        public void setArea_code(String area_code) { this.area_code = area_code; }
        public void setCity(String city) { this.city = city; }
        public void setCity_code(String city_code) { this.city_code = city_code; }
        public void setContinent(String continent) { this.continent = continent; }
        public void setCountry(String country) { this.country = country; }
        public void setCountry_code(String country_code) { this.country_code = country_code; }
        public void setDistrict(String district) { this.district = district; }
        public void setElevation(String elevation) { this.elevation = elevation; }
        public void setIp(String ip) { this.ip = ip; }
        public void setIsp(String isp) { this.isp = isp; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
        public void setProvince(String province) { this.province = province; }
        public void setStreet(String street) { this.street = street; }
        public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
        public void setWeather_station(String weather_station) { this.weather_station = weather_station; }
        public void setZip_code(String zip_code) { this.zip_code = zip_code; }
    }

    public static class CommentInfo {
        private int commentId;
        private int likeCount;
        private boolean likeFlag;
        private int delFlag;
        private String content;
        /**
         * Nests one more comment level; that level's own targetComment is typed Object, so
         * anything deeper is untyped.
         */
        private TargetComment targetComment;
        /**
         * May be null; getImageList returns the list object that was set, not a copy.
         */
        private List<ImageItem> imageList;

        public String getContent() { return content; }
        public List<ImageItem> getImageList() { return imageList; }

        public void setCommentId(int commentId) { this.commentId = commentId; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
        public void setDelFlag(int delFlag) { this.delFlag = delFlag; }
        public void setContent(String content) { this.content = content; }
        public void setTargetComment(TargetComment targetComment) { this.targetComment = targetComment; }
        public void setImageList(List<ImageItem> imageList) { this.imageList = imageList; }
    }

    public static class TargetComment {
        private int commentId;
        private int likeCount;
        private boolean likeFlag;
        private int delFlag;
        private String content;
        /**
         * Typed Object, so any deeper nesting needs a runtime type check before use.
         */
        private Object targetComment;

        public void setCommentId(int commentId) { this.commentId = commentId; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
        public void setDelFlag(int delFlag) { this.delFlag = delFlag; }
        public void setContent(String content) { this.content = content; }
        public void setTargetComment(Object targetComment) { this.targetComment = targetComment; }
    }

    public static class DiscussionInfo {
        private int discussionId;
        private int agencyId;
        private String content;
        private int likeCount;
        private int delFlag;
        /**
         * May be null; getImageList hands back the stored list itself.
         */
        private List<ImageItem> imageList;

        public String getContent() { return content; }
        public List<ImageItem> getImageList() { return imageList; }

        public void setDiscussionId(int discussionId) { this.discussionId = discussionId; }
        public void setAgencyId(int agencyId) { this.agencyId = agencyId; }
        public void setContent(String content) { this.content = content; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setDelFlag(int delFlag) { this.delFlag = delFlag; }
        public void setImageList(List<ImageItem> imageList) { this.imageList = imageList; }
    }

    public static class ImageItem {
        private String imageType;
        private String imageUrl;
        /**
         * imageSize and sortOrder are only stored; nothing here reorders imageList by sortOrder,
         * so list order stays as given.
         */
        private int imageSize;
        private int sortOrder;

        public String getImageUrl() { return imageUrl; }

        public void setImageType(String imageType) { this.imageType = imageType; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageSize(int imageSize) { this.imageSize = imageSize; }
        public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    }
}

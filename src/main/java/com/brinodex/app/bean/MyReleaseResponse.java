/*
 * Models a paged list of the same kind of discussions as MyLikeResponse, but wrapped in a code,
 * msg and data envelope. Its nested types repeat MyLikeResponse's shapes as distinct classes, so
 * an instance of one cannot be passed where the other is expected. Ids here are primitive long, so
 * a missing id reads as 0 rather than null, and UserInfoResp carries no ipDetail.
 */
package com.brinodex.app.bean;

import org.json.JSONObject;
import java.util.List;

/** 我的发布分页 */
public class MyReleaseResponse {
    private int code;
    private String msg;
    /**
     * Null until setData is called, so check it before reading the page list.
     */
    private MyReleaseData data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public MyReleaseData getData() { return data; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setData(MyReleaseData data) { this.data = data; }

    public static class MyReleaseData {
        private boolean hasNext;
        private Object nextCursor;
        private List<AppDiscussionRespVO> list;

        public boolean isHasNext() { return hasNext; }
        public List<AppDiscussionRespVO> getList() { return list; }

        public void setHasNext(boolean hasNext) { this.hasNext = hasNext; }
        public void setNextCursor(Object nextCursor) { this.nextCursor = nextCursor; }
        public void setList(List<AppDiscussionRespVO> list) { this.list = list; }

        /** nextCursor为空或JSON null时返回null */
        public String getNextCursorString() {
            // Follows the same rule as MyLikeResponse: a missing cursor and the org.json
            // JSONObject.NULL sentinel both yield null, and any other value yields its toString.
            if (nextCursor == null || JSONObject.NULL.equals(nextCursor)) {
                return null;
            }
            return nextCursor.toString();
        }
    }

    public static class AppDiscussionRespVO {
        /**
         * getDiscussionId never returns null here, unlike in MyLikeResponse; an unset id reads as
         * 0, so treat 0 as absent wherever that distinction matters.
         */
        private long discussionId;
        private long agencyId;
        private String agencyName;
        private long userId;
        private String content;
        private int likeCount;
        private int commentCount;
        private int mediaFlag;
        private boolean likeFlag;
        private int delFlag;
        private String createTime;
        private UserInfoResp userInfo;
        private List<AppDiscussionImageResp> imageList;

        public long getDiscussionId() { return discussionId; }
        public String getContent() { return content; }
        public String getCreateTime() { return createTime; }
        public UserInfoResp getUserInfo() { return userInfo; }
        public List<AppDiscussionImageResp> getImageList() { return imageList; }

        public void setDiscussionId(long discussionId) { this.discussionId = discussionId; }
        public void setAgencyId(long agencyId) { this.agencyId = agencyId; }
        public void setAgencyName(String agencyName) { this.agencyName = agencyName; }
        public void setUserId(long userId) { this.userId = userId; }
        public void setContent(String content) { this.content = content; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
        public void setMediaFlag(int mediaFlag) { this.mediaFlag = mediaFlag; }
        public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
        public void setDelFlag(int delFlag) { this.delFlag = delFlag; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public void setUserInfo(UserInfoResp userInfo) { this.userInfo = userInfo; }
        public void setImageList(List<AppDiscussionImageResp> imageList) { this.imageList = imageList; }
    }

    /**
     * Only nickName can be read back. userId, avatar, phone, gender and email can only be set, and
     * there is no ipDetail field.
     */
    public static class UserInfoResp {
        private long userId;
        private String nickName;
        private String avatar;
        private String phone;
        private int gender;
        private String email;

        public String getNickName() { return nickName; }

        public void setUserId(long userId) { this.userId = userId; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setPhone(String phone) { this.phone = phone; }
        public void setGender(int gender) { this.gender = gender; }
        public void setEmail(String email) { this.email = email; }
    }

    /**
     * Matches MyLikeResponse.AppDiscussionImageResp field for field, and only imageUrl has a
     * getter.
     */
    public static class AppDiscussionImageResp {
        private String imageUrl;
        private String imageName;
        private int imageType;
        private int imageSize;

        public String getImageUrl() { return imageUrl; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageName(String imageName) { this.imageName = imageName; }
        public void setImageType(int imageType) { this.imageType = imageType; }
        public void setImageSize(int imageSize) { this.imageSize = imageSize; }
    }
}

/*
 * Holds a cursor-paged list of comments. Each CommentItem carries its author in UserInfo, with
 * location in IpDetail, its images as ImageItem entries, and its replies as nested CommentItems.
 * The item types implement Serializable so a comment can be put into an Intent or Bundle whole,
 * and every type it reaches must be serializable too. Setters exist so that comments can be built
 * or changed locally, for example to reflect a like or a new reply, without a new server fetch.
 */
package com.brinodex.app.bean;

import java.io.Serializable;
import java.util.List;

/** 评论分页响应 */
public class CommentResponse {
    /**
     * Primitive fields mean a missing code reads as 0 and a missing hasNext reads as false, so an
     * absent flag ends paging.
     */
    private int code;
    private String msg;
    private CommentData data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public CommentData getData() { return data; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setData(CommentData data) { this.data = data; }

    public static class CommentData {
        private List<CommentItem> list;
        private boolean hasNext;
        /**
         * Left as Object, so Gson gives a String or a Double depending on the JSON type of the
         * cursor.
         */
        private Object nextCursor;

        public List<CommentItem> getList() { return list; }
        public boolean isHasNext() { return hasNext; }
        public Object getNextCursor() { return nextCursor; }

        public void setList(List<CommentItem> list) { this.list = list; }
        public void setHasNext(boolean hasNext) { this.hasNext = hasNext; }
        public void setNextCursor(Object nextCursor) { this.nextCursor = nextCursor; }
    }

    /**
     * Forms a tree: childComments holds replies of the same type, and rootId and parentId tie a
     * reply back to its thread. childCount is a separate counter, so it can exceed the size of
     * childComments when only some replies were loaded.
     */
    public static class CommentItem implements Serializable {
        /**
         * Fixing the version at 1L keeps serialized comments readable after field changes that
         * Java serialization tolerates. Without it, the runtime would compute a value that changes
         * with the class shape.
         */
        private static final long serialVersionUID = 1L;
        private String commentId;
        private String agencyId;
        /**
         * discussionId and attrs have setters but no getters, so the fields can be written but are
         * not read back through this class.
         */
        private String discussionId;
        private String parentId; // 根评论为"0"
        private String rootId;
        private String content;
        private int likeCount;
        private boolean likeFlag;
        private int childCount;
        private int attrs;
        /**
         * createTime is a long, so it arrives as a number rather than formatted text.
         */
        private long createTime;
        private String replyUserId;
        private String replyUserName;
        /**
         * May be null when the server omits the author, so readers of getUserInfo need a null
         * check.
         */
        private UserInfo userInfo;
        private List<ImageItem> imageList;
        /**
         * Each child is itself a CommentItem, so the same bindings and serialization apply at
         * every level of the reply tree.
         */
        private List<CommentItem> childComments;

        public String getCommentId() { return commentId; }
        public String getAgencyId() { return agencyId; }
        public String getParentId() { return parentId; }
        public String getRootId() { return rootId; }
        public String getContent() { return content; }
        public int getLikeCount() { return likeCount; }
        public boolean isLikeFlag() { return likeFlag; }
        public int getChildCount() { return childCount; }
        public long getCreateTime() { return createTime; }
        public String getReplyUserId() { return replyUserId; }
        public String getReplyUserName() { return replyUserName; }
        public UserInfo getUserInfo() { return userInfo; }
        public List<ImageItem> getImageList() { return imageList; }
        public List<CommentItem> getChildComments() { return childComments; }

        public void setCommentId(String commentId) { this.commentId = commentId; }
        public void setAgencyId(String agencyId) { this.agencyId = agencyId; }
        public void setDiscussionId(String discussionId) { this.discussionId = discussionId; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public void setRootId(String rootId) { this.rootId = rootId; }
        public void setContent(String content) { this.content = content; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
        public void setChildCount(int childCount) { this.childCount = childCount; }
        public void setAttrs(int attrs) { this.attrs = attrs; }
        public void setCreateTime(long createTime) { this.createTime = createTime; }
        public void setReplyUserId(String replyUserId) { this.replyUserId = replyUserId; }
        public void setReplyUserName(String replyUserName) { this.replyUserName = replyUserName; }
        public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
        public void setImageList(List<ImageItem> imageList) { this.imageList = imageList; }
        public void setChildComments(List<CommentItem> childComments) { this.childComments = childComments; }

        /**
         * Treats both a null list and an empty list as having no images, so callers need not check
         * for null first.
         */
        public boolean hasImages() {
            return imageList != null && !imageList.isEmpty();
        }

        /**
         * Returns 0 for a null list, so a count can be shown without a separate null check.
         */
        public int getImageCount() {
            return imageList == null ? 0 : imageList.size();
        }
    }

    /**
     * Implements Serializable because CommentItem holds it, and a non-serializable field would
     * make writing the whole comment fail. userType and sex can be set but are not exposed through
     * getters.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private long userId;
        private int userType;
        private String nickName;
        private String sex;
        private String avatar;
        private IpDetail ipDetail;

        public long getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getAvatar() { return avatar; }
        public IpDetail getIpDetail() { return ipDetail; }

        public void setUserId(long userId) { this.userId = userId; }
        public void setUserType(int userType) { this.userType = userType; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setSex(String sex) { this.sex = sex; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setIpDetail(IpDetail ipDetail) { this.ipDetail = ipDetail; }
    }

    /**
     * Field names keep the reply's snake_case keys, such as area_code and zip_code, because Gson
     * matches by field name unless told otherwise. Only city, country, ip and province have
     * getters. Every value is a String, including latitude, longitude and elevation.
     */
    public static class IpDetail implements Serializable {
        private static final long serialVersionUID = 1L;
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

        public String getCity() { return city; }
        public String getCountry() { return country; }
        public String getIp() { return ip; }
        public String getProvince() { return province; }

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

    /**
     * Only imageUrl can be read back. The type, size and sortOrder values can be set but are not
     * read through this class.
     */
    public static class ImageItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String imageType;
        private String imageUrl;
        private int imageSize;
        private int sortOrder;

        public String getImageUrl() { return imageUrl; }

        public void setImageType(String imageType) { this.imageType = imageType; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageSize(int imageSize) { this.imageSize = imageSize; }
        public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    }
}

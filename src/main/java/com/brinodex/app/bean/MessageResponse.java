/*
 * Models a paged discussion-list reply: an outer code and msg wrap a MessageData payload, which
 * holds a list of DiscussionItem together with hasNext and nextCursor. Each DiscussionItem nests
 * an ImageItem list and an author UserInfo, and UserInfo in turn nests an IpDetail location
 * record. Every class is a plain holder with one getter and one setter per field and no logic, so
 * null, empty or default values pass through unchanged. Only the item-level classes implement
 * Serializable. MessageResponse and MessageData do not, so Java serialization of the whole reply
 * throws NotSerializableException, while a single DiscussionItem can be serialized if its lists
 * are serializable List implementations.
 */
package com.brinodex.app.bean;

import java.io.Serializable;
import java.util.List;

/** 讨论列表响应 */
public class MessageResponse {
    /**
     * As an int this reads 0 when setCode is never called, so an unset code cannot be told apart
     * from a code of 0.
     */
    private int code;
    private String msg;
    /**
     * Stays null until setData is called, so callers reading getData().getList() must check both
     * levels for null.
     */
    private MessageData data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public MessageData getData() { return data; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setData(MessageData data) { this.data = data; }

    /**
     * Pairs one page of items with the two paging fields, hasNext and nextCursor.
     */
    public static class MessageData {
        private List<DiscussionItem> list;
        private boolean hasNext;
        /**
         * Typed Object so it keeps whatever value it is given, whether a number, a string or null.
         * Unlike MyLikeResponse.MyLikeData there is no getNextCursorString here, so callers must
         * convert the value themselves.
         */
        private Object nextCursor;

        public List<DiscussionItem> getList() { return list; }
        public boolean isHasNext() { return hasNext; }
        public Object getNextCursor() { return nextCursor; }

        public void setList(List<DiscussionItem> list) { this.list = list; }
        public void setHasNext(boolean hasNext) { this.hasNext = hasNext; }
        public void setNextCursor(Object nextCursor) { this.nextCursor = nextCursor; }
    }

    /**
     * Ids and counters are primitives, so an unset id or count reads as 0 rather than null, unlike
     * the boxed Long ids in MyLikeResponse.AppDiscussionRespVO.
     */
    public static class DiscussionItem implements Serializable {
        /**
         * A fixed serialVersionUID keeps previously serialized items readable after compatible
         * field changes. Changing the value makes old serialized data fail with
         * InvalidClassException.
         */
        private static final long serialVersionUID = 1L;
        private long discussionId;
        private long agencyId;
        private String agencyName;
        private long userId;
        private String content;
        private int likeCount;
        private int commentCount;
        private int mediaFlag;
        private boolean likeFlag;
        /**
         * Kept as plain text; this class does no date parsing or formatting.
         */
        private String createTime;
        /**
         * The getter returns the stored list itself, not a copy, so changes made through it alter
         * this item. It is null if never set.
         */
        private List<ImageItem> imageList;
        private UserInfo userInfo;

        public long getDiscussionId() { return discussionId; }
        public long getAgencyId() { return agencyId; }
        public String getAgencyName() { return agencyName; }
        public long getUserId() { return userId; }
        public String getContent() { return content; }
        public int getLikeCount() { return likeCount; }
        public int getCommentCount() { return commentCount; }
        public int getMediaFlag() { return mediaFlag; }
        public boolean isLikeFlag() { return likeFlag; }
        public String getCreateTime() { return createTime; }
        public List<ImageItem> getImageList() { return imageList; }
        public UserInfo getUserInfo() { return userInfo; }

        public void setDiscussionId(long discussionId) { this.discussionId = discussionId; }
        public void setAgencyId(long agencyId) { this.agencyId = agencyId; }
        public void setAgencyName(String agencyName) { this.agencyName = agencyName; }
        public void setUserId(long userId) { this.userId = userId; }
        public void setContent(String content) { this.content = content; }
        public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
        public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
        public void setMediaFlag(int mediaFlag) { this.mediaFlag = mediaFlag; }
        public void setLikeFlag(boolean likeFlag) { this.likeFlag = likeFlag; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public void setImageList(List<ImageItem> imageList) { this.imageList = imageList; }
        public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
    }

    /**
     * imageType is a String here, while MyLikeResponse and MyReleaseResponse use an int for a
     * field of the same name, so values cannot be copied across without conversion.
     */
    public static class ImageItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String imageType;
        private String imageUrl;
        private int imageSize;
        /**
         * Nothing in this class sorts imageList by sortOrder, so callers that need that order must
         * sort the list themselves.
         */
        private int sortOrder;

        public String getImageType() { return imageType; }
        public String getImageUrl() { return imageUrl; }
        public int getImageSize() { return imageSize; }
        public int getSortOrder() { return sortOrder; }

        public void setImageType(String imageType) { this.imageType = imageType; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageSize(int imageSize) { this.imageSize = imageSize; }
        public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    }

    /**
     * Holds sex as a String, where the UserInfoResp types in the My*Response beans hold an int
     * gender instead.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private long userId;
        private String userType;
        private String nickName;
        private String sex;
        private String avatar;
        /**
         * Null unless setIpDetail was called, so guard it before reading any location field.
         */
        private IpDetail ipDetail;

        public long getUserId() { return userId; }
        public String getUserType() { return userType; }
        public String getNickName() { return nickName; }
        public String getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public IpDetail getIpDetail() { return ipDetail; }

        public void setUserId(long userId) { this.userId = userId; }
        public void setUserType(String userType) { this.userType = userType; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setSex(String sex) { this.sex = sex; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setIpDetail(IpDetail ipDetail) { this.ipDetail = ipDetail; }
    }

    /**
     * Every value is stored as a String, including latitude, longitude and elevation. Numeric use
     * therefore needs parsing, which can fail on malformed text.
     */
    public static class IpDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Underscored names such as area_code carry through to the accessors (getArea_code,
         * setArea_code), so renaming a field also renames its accessor pair.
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

        public String getArea_code() { return area_code; }
        public String getCity() { return city; }
        public String getCity_code() { return city_code; }
        public String getContinent() { return continent; }
        public String getCountry() { return country; }
        public String getCountry_code() { return country_code; }
        public String getDistrict() { return district; }
        public String getElevation() { return elevation; }
        public String getIp() { return ip; }
        public String getIsp() { return isp; }
        public String getLatitude() { return latitude; }
        public String getLongitude() { return longitude; }
        public String getProvince() { return province; }
        public String getStreet() { return street; }
        public String getTimeZone() { return timeZone; }
        public String getWeather_station() { return weather_station; }
        public String getZip_code() { return zip_code; }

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
}

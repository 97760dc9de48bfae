/*
 * Models a paged list of discussions through nested types only; the outer class declares no fields
 * of its own, unlike MyReleaseResponse, which wraps the same kind of payload in code, msg and
 * data. MyLikeData carries hasNext, a raw nextCursor and the page list. getNextCursorString turns
 * that cursor into text, or into null when it is missing. Each AppDiscussionRespVO holds a
 * UserInfoResp with an IpDetail location, plus an image list.
 */
package com.brinodex.app.bean;

import org.json.JSONObject;
import java.util.List;

/** 我的点赞（收藏）分页 */
public class MyLikeResponse {

    /**
     * hasNext and nextCursor are set independently, so nothing here checks that a page with
     * hasNext true also has a cursor.
     */
    public static class MyLikeData {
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
            // org.json represents JSON null with the JSONObject.NULL sentinel, a non-null object
            // whose toString is "null". Without this second test, that sentinel would come back as
            // the string "null" instead of null.
            if (nextCursor == null || JSONObject.NULL.equals(nextCursor)) {
                return null;
            }
            // Converts whatever type was stored. An Integer 42 gives "42", a String "abc" stays
            // "abc", and a Double uses Double.toString, so 1.0E12 comes out as "1.0E12" rather
            // than "1000000000000".
            return nextCursor.toString();
        }
    }

    /**
     * Ids are boxed Long, so unset ids stay null, and unboxing getDiscussionId() into a long
     * throws NullPointerException in that case. Counters and flags are primitives and default to 0
     * or false.
     */
    public static class AppDiscussionRespVO {
        private Long discussionId;
        private Long agencyId;
        private String agencyName;
        private Long userId;
        private String content;
        private int likeCount;
        private int commentCount;
        private int mediaFlag;
        private boolean likeFlag;
        /**
         * agencyId, agencyName, userId, the counters, likeFlag and delFlag can be set but have no
         * getters in this class.
         */
        private int delFlag;
        private String createTime;
        private UserInfoResp userInfo;
        private List<AppDiscussionImageResp> imageList;

        public Long getDiscussionId() { return discussionId; }
        public String getContent() { return content; }
        public String getCreateTime() { return createTime; }
        public UserInfoResp getUserInfo() { return userInfo; }
        public List<AppDiscussionImageResp> getImageList() { return imageList; }

        public void setDiscussionId(Long discussionId) { this.discussionId = discussionId; }
        public void setAgencyId(Long agencyId) { this.agencyId = agencyId; }
        public void setAgencyName(String agencyName) { this.agencyName = agencyName; }
        public void setUserId(Long userId) { this.userId = userId; }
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
     * Holds gender as an int, unlike the String sex in MessageResponse.UserInfo. userId, phone,
     * email and gender can be set, but only nickName, avatar and ipDetail can be read.
     */
    public static class UserInfoResp {
        private Long userId;
        private String nickName;
        private String avatar;
        private String phone;
        private int gender;
        private String email;
        /**
         * Present here but absent from MyReleaseResponse.UserInfoResp. It stays null unless set,
         * so check it before reading city, country or province.
         */
        private IpDetail ipDetail;

        public String getNickName() { return nickName; }
        public String getAvatar() { return avatar; }
        public IpDetail getIpDetail() { return ipDetail; }

        public void setUserId(Long userId) { this.userId = userId; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setPhone(String phone) { this.phone = phone; }
        public void setGender(int gender) { this.gender = gender; }
        public void setEmail(String email) { this.email = email; }
        public void setIpDetail(IpDetail ipDetail) { this.ipDetail = ipDetail; }
    }

    /**
     * A separate type from MessageResponse.IpDetail with the same seventeen fields. It is not
     * Serializable, and only city, country and province can be read.
     */
    public static class IpDetail {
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
     * imageType is an int here, versus a String in MessageResponse.ImageItem, and only imageUrl
     * has a getter.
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

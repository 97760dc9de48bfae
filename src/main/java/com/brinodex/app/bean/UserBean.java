/*
 * Holds a user's profile fields and a nested userInfoStatus made of three audit flags for bio,
 * nickname and avatar. phoneCode, nationCode, status, delFlag and followersCount can be set but
 * have no getter, so they cannot be read back here.
 */
package com.brinodex.app.bean;

/** 当前登录用户 */
public class UserBean {
    /**
     * An int, unlike the long and Long user ids in the discussion beans, so it holds values only
     * up to 2147483647 and reads 0 when unset.
     */
    private int userId;
    private String nickName;
    private String phoneCode;
    private String nationCode;
    private String mobile;
    private int status;
    private int delFlag;
    private String avatar;
    private String sex; // "0"/"1"/"2"
    private String location;
    private String bio;
    private String migrationStatus;
    /**
     * Both counts are Strings, so arithmetic or comparison needs parsing first. For example,
     * "1200" must go through Integer.parseInt, which throws NumberFormatException on empty or
     * non-numeric text.
     */
    private String followersCount;
    private String followingCount;
    /**
     * The field and its type share the name userInfoStatus, and Java tells them apart by position,
     * so the declaration compiles. The getter returns null until setUserInfoStatus is called.
     */
    private userInfoStatus userInfoStatus;

    public int getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getMobile() { return mobile; }
    public String getAvatar() { return avatar; }
    public String getSex() { return sex; }
    public String getLocation() { return location; }
    public String getBio() { return bio; }
    public String getMigrationStatus() { return migrationStatus; }
    public String getFollowingCount() { return followingCount; }
    public userInfoStatus getUserInfoStatus() { return userInfoStatus; }

    public void setUserId(int userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }
    public void setNationCode(String nationCode) { this.nationCode = nationCode; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setStatus(int status) { this.status = status; }
    public void setDelFlag(int delFlag) { this.delFlag = delFlag; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setSex(String sex) { this.sex = sex; }
    public void setLocation(String location) { this.location = location; }
    public void setBio(String bio) { this.bio = bio; }
    public void setMigrationStatus(String migrationStatus) { this.migrationStatus = migrationStatus; }
    public void setFollowersCount(String followersCount) { this.followersCount = followersCount; }
    public void setFollowingCount(String followingCount) { this.followingCount = followingCount; }
    public void setUserInfoStatus(userInfoStatus userInfoStatus) { this.userInfoStatus = userInfoStatus; }

    /** 资料审核状态 */
    public static class userInfoStatus {
        /**
         * Each flag defaults to false, so a status that was never filled reads as nothing under
         * audit.
         */
        private boolean bioAuditingFlag;
        private boolean nickNameAuditingFlag;
        private boolean avatarAuditingFlag;

        public boolean isBioAuditingFlag() { return bioAuditingFlag; }
        public boolean isNickNameAuditingFlag() { return nickNameAuditingFlag; }
        public boolean isAvatarAuditingFlag() { return avatarAuditingFlag; }

        public void setBioAuditingFlag(boolean bioAuditingFlag) { this.bioAuditingFlag = bioAuditingFlag; }
        public void setNickNameAuditingFlag(boolean nickNameAuditingFlag) { this.nickNameAuditingFlag = nickNameAuditingFlag; }
        public void setAvatarAuditingFlag(boolean avatarAuditingFlag) { this.avatarAuditingFlag = avatarAuditingFlag; }
    }
}

/*
 * Holds one cursor-paged page of the agencies the user follows. Each entry carries the agency's
 * id, names, introduction, scores and logo path. Boxed types keep absent values null instead of 0.
 */
package com.brinodex.app.bean;

import java.util.List;

/** 我关注的机构分页（Gson） */
public class FollowAgencyResponse {
    private Integer code;
    private String msg;
    private CursorPageBaseResp<AppAgencyListResp> data;

    public Integer getCode() { return code; }
    public String getMsg() { return msg; }
    public CursorPageBaseResp<AppAgencyListResp> getData() { return data; }

    /**
     * Declared separately from the class of the same name in CommentPageResponse, so the two are
     * distinct types and cannot be assigned to each other.
     */
    public static class CursorPageBaseResp<T> {
        private List<T> list;
        private Boolean hasNext;
        /**
         * An Object cursor may come back as a String or as a Double, depending on the JSON type
         * the server sends.
         */
        private Object nextCursor;

        public List<T> getList() { return list; }
        public Boolean getHasNext() { return hasNext; }
        public Object getNextCursor() { return nextCursor; }
    }

    public static class AppAgencyListResp {
        private Long agencyId;
        private String agencyName;
        private String enName;
        private String introduction;
        /**
         * totalScore is a Double and totalStar an Integer, so a score can carry a fraction while
         * the star count cannot, and either may be null.
         */
        private Double totalScore;
        private Integer totalStar;
        private String logoPath;

        public Long getAgencyId() { return agencyId; }
        public String getAgencyName() { return agencyName; }
        public String getEnName() { return enName; }
        public String getIntroduction() { return introduction; }
        public Double getTotalScore() { return totalScore; }
        public Integer getTotalStar() { return totalStar; }
        public String getLogoPath() { return logoPath; }
    }
}

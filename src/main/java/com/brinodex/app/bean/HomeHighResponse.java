/*
 * Holds a plain list of agencies for the home page's high and low score lists, with no paging
 * fields. Setters allow the list to be built or replaced locally.
 */
package com.brinodex.app.bean;

import java.util.List;

/** 首页高分/低分机构列表 */
public class HomeHighResponse {
    private int code;
    private String msg;
    /**
     * A missing or null data makes getData return null, not an empty list.
     */
    private List<AgencyData> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<AgencyData> getData() { return data; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setData(List<AgencyData> data) { this.data = data; }

    /**
     * Primitive fields mean a missing score reads as 0.0 and a missing star count as 0. An agency
     * with no score therefore cannot be told apart from one scored zero.
     */
    public static class AgencyData {
        private long agencyId;
        private String agencyName;
        private String logoPath;
        private double totalScore;
        private int totalStar;

        public long getAgencyId() { return agencyId; }
        public String getAgencyName() { return agencyName; }
        public String getLogoPath() { return logoPath; }
        public double getTotalScore() { return totalScore; }
        public int getTotalStar() { return totalStar; }

        public void setAgencyId(long agencyId) { this.agencyId = agencyId; }
        public void setAgencyName(String agencyName) { this.agencyName = agencyName; }
        public void setLogoPath(String logoPath) { this.logoPath = logoPath; }
        public void setTotalScore(double totalScore) { this.totalScore = totalScore; }
        public void setTotalStar(int totalStar) { this.totalStar = totalStar; }
    }
}

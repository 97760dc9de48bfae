/*
 * Models a page of agency rows with a code, msg and total. merge combines a loaded page with the
 * next one into a new object without modifying either input.
 */
package com.brinodex.app.bean.institution;

import java.util.ArrayList;
import java.util.List;

/** 机构列表（Gson） */
public class InstitutionBean {
    private int code;
    private String msg;
    private int total;
    private List<RowsBean> rows;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public int getTotal() { return total; }
    public List<RowsBean> getRows() { return rows; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setTotal(int total) { this.total = total; }
    public void setRows(List<RowsBean> rows) { this.rows = rows; }

    /** 加载更多：拼接两页的rows，其余字段取自next */
    public static InstitutionBean merge(InstitutionBean current, InstitutionBean next) {
        // Example: if current holds 10 rows and next holds 10 rows with total 35, merged holds the
        // 20 rows in that order, with total 35 and next's code and msg. Null rows on either side
        // count as empty, and null arguments throw NullPointerException. The RowsBean objects are
        // shared rather than copied, and duplicates are not removed.
        InstitutionBean merged = new InstitutionBean();
        merged.setCode(next.getCode());
        merged.setMsg(next.getMsg());
        merged.setTotal(next.getTotal());
        List<RowsBean> rows = new ArrayList<>();
        if (current.getRows() != null) {
            rows.addAll(current.getRows());
        }
        if (next.getRows() != null) {
            rows.addAll(next.getRows());
        }
        merged.setRows(rows);
        return merged;
    }

    public static class RowsBean {
        private String agencyId;
        private String agencyName;
        private String logoPath;
        private double totalScore;
        private int totalStar;
        private String introduction;

        public String getAgencyId() { return agencyId; }
        public String getAgencyName() { return agencyName; }
        public String getLogoPath() { return logoPath; }
        public double getTotalScore() { return totalScore; }
        public int getTotalStar() { return totalStar; }
        public String getIntroduction() { return introduction; }
    }
}

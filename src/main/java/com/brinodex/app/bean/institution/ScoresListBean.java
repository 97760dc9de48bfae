/*
 * Holds an institution rating reply as parsed by Gson: a status code, plus a data block with an
 * overall star count, an overall score and a list of per-item scores.
 */
package com.brinodex.app.bean.institution;

import java.util.List;

/** 机构评分（Gson） */
public class ScoresListBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int totalStar;
        /**
         * Scores stay text here and in AgencyScoresDTO, so a caller needing numbers must parse
         * them and handle unparsable text itself.
         */
        private String totalScore;
        private List<AgencyScoresDTO> agencyScoresDTOList;

        public int getTotalStar() { return totalStar; }
        public String getTotalScore() { return totalScore; }
        public List<AgencyScoresDTO> getAgencyScoresDTOList() { return agencyScoresDTOList; }
    }

    public static class AgencyScoresDTO {
        private String scoresItem;
        private String scores;

        public String getScoresItem() { return scoresItem; }
        public String getScores() { return scores; }
    }
}

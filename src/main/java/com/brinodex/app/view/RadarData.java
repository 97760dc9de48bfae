package com.brinodex.app.view;

/**
 * One axis of the RadarView: its label and the score text drawn under it.
 */
public class RadarData {
    private final String title;
    private final String titleNum;

    public RadarData(String title, String titleNum) {
        this.title = title;
        this.titleNum = titleNum;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_num() {
        return titleNum;
    }
}

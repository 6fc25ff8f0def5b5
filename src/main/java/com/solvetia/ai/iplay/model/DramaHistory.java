/*
 * A plain holder that HistoryDao fills from one row and writes back, field for field under the
 * same column names; it makes no checks, so whatever the caller sets is stored.
 */
package com.solvetia.ai.iplay.model;

/**
 * One watch-history row of a VOD drama. The seek position is in whole seconds.
 */
public class DramaHistory {
    /**
     * Primary key of the history table; saving another object with the same value replaces the
     * stored row.
     */
    private int dramaid;
    private String dramaname;
    private int videotype;
    private String image;
    private int season;
    private int num;
    /**
     * Free text; neither this class nor the table enforces a format.
     */
    private String date;
    /**
     * Left at 0 unless set, and HistoryDao stores that 0 as is.
     */
    private int seek;

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public String getDramaname() {
        return dramaname;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSeek() {
        return seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }
}

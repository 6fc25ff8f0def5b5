/*
 * A plain holder for one category, with no checks of its own on any field.
 */
package com.solvetia.ai.iplay.model;

/**
 * One channel category. A pwd that is empty or "0" means unlocked.
 */
public class LiveCateInfo {
    private int cateid;
    private String classify;
    /**
     * A lock test must treat both empty and "0" as unlocked; null is also possible when the field
     * was never set.
     */
    private String pwd;
    /**
     * A sort position; nothing in this class orders categories by it.
     */
    private int seq;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}

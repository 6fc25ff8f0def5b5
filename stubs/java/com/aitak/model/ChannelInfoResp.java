/* Stand-in for the service SDK's channel model (Gson); url holds the "#"-separated sources. */
package com.aitak.model;

public class ChannelInfoResp {
    private String id;
    private String dname;
    private String alias;
    private int pbid;
    private String seq;
    private String icon;
    private String epgurl;
    private int hd;
    private int classifyId;
    private String note;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public String getDname() {
        return dname;
    }

    public String getAlias() {
        return alias;
    }

    public int getPbid() {
        return pbid;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public int getHd() {
        return hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds the fields of one live channel and turns its raw source string into a list of
 * ChannelUrlItem objects. setUrl is the only writer of both stringUrl and url, so the two stay in
 * step. getUrl hands out the live list rather than a copy, and because one object is shared across
 * categories, a change made through it shows everywhere the channel appears.
 */
package com.solvetia.ai.iplay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One live channel. The same object is shared by every category that lists it.
 */
public class LiveChannelInfo {
    private String dname;
    private String alias;
    private String id;
    private int pbid;
    /**
     * Kept as text; the channel password map in MyApplication is keyed by this string.
     */
    private String seq;
    private String ico;
    private String epgurl;
    private String hd;
    private int classifyId;
    private String note;
    private String type;
    private int index;
    private String stringUrl;
    /**
     * Starts empty, so getUrl never returns null even before setUrl runs.
     */
    private List<ChannelUrlItem> url = new ArrayList<>();

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPbid() {
        return pbid;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Takes the raw source string: sources separated by "#". Empty parts are skipped.
     */
    public void setUrl(String raw) {
        // The raw string is kept as given, null included, even when no usable source comes out of
        // it.
        stringUrl = raw;
        // A fresh list on each call, so a list obtained earlier from getUrl keeps the old sources;
        // a null raw leaves the new list empty.
        url = new ArrayList<>();
        if (raw == null)
            return;
        for (String path : raw.split("#")) {
            if (!path.isEmpty())
                url.add(new ChannelUrlItem(path));
        }
    }

    public String getStringUrl() {
        return stringUrl;
    }

    public List<ChannelUrlItem> getUrl() {
        return url;
    }
}

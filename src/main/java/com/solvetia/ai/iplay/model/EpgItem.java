/*
 * A read-only holder that Gson fills by field name; with no setters, its values come only from
 * deserialization.
 */
package com.solvetia.ai.iplay.model;

/**
 * One EPG programme (Gson). time looks like "08:30:00--09:00:00".
 */
public class EpgItem {
    private String time;
    private String title;
    private String desc;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}

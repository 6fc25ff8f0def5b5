package com.cyvolio.aplyer.aplayerdemo.model;

/**
 * A problem type that can be reported. Also delivered as an event; an id of 0 means none.
 */
public class FeedbackInfo {
    private int id;
    private String name;

    public FeedbackInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

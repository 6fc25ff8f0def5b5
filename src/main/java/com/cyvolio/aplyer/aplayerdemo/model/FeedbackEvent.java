package com.cyvolio.aplyer.aplayerdemo.model;

/**
 * The problem type (1-6) picked in SingleChoiceDialogFragment.
 */
public class FeedbackEvent {
    private int id;

    public FeedbackEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

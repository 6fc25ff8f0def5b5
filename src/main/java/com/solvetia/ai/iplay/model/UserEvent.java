package com.solvetia.ai.iplay.model;

/**
 * An account and password to sign in with.
 */
public class UserEvent {
    public String name;
    public String passwd;

    public UserEvent(String name, String passwd) {
        this.name = name;
        this.passwd = passwd;
    }
}

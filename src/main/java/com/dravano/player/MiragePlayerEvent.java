/*
 * Holds one event as a message string plus two optional string parameters, with no setters. The
 * one-argument constructor leaves both parameters null.
 */
package com.dravano.player;

public class MiragePlayerEvent {
    private String message;
    private String param1;
    private String param2;

    public MiragePlayerEvent(String msg) {
        this.message = msg;
    }

    public MiragePlayerEvent(String msg, String param1, String param2) {
        this.message = msg;
        this.param1 = param1;
        this.param2 = param2;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMsgParam1() {
        return this.param1;
    }

    public String getMsgParam2() {
        return this.param2;
    }
}

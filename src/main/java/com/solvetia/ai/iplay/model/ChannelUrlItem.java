package com.solvetia.ai.iplay.model;

/**
 * One stream source of a channel: "http://…", "tvbus://…" or "p2p://<server>/<channelId>".
 */
public class ChannelUrlItem {
    private String path;

    public ChannelUrlItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

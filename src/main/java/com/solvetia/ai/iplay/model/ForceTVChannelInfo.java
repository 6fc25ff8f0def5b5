package com.solvetia.ai.iplay.model;

/**
 * One channel of ForceTV's query_chan_info answer. The download rate is a kbit/s string.
 */
public class ForceTVChannelInfo {

    private String download_flowkbps;

    public String getDownload_flowkbps() {
        return download_flowkbps;
    }

    public void setDownload_flowkbps(String download_flowkbps) {
        this.download_flowkbps = download_flowkbps;
    }
}

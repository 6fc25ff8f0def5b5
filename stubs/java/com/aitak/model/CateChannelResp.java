/* Stand-in for the service SDK's category model (Gson). */
package com.aitak.model;

import java.util.List;

public class CateChannelResp {
    private String cateid;
    private String classify;
    private String pwd;
    private int seq;
    private List<ChannelInfoResp> list;

    public String getCateid() {
        return cateid;
    }

    public String getClassify() {
        return classify;
    }

    public String getPwd() {
        return pwd;
    }

    public int getSeq() {
        return seq;
    }

    public List<ChannelInfoResp> getList() {
        return list;
    }
}

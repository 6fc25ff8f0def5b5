/* Stand-in for the service SDK's channel list answer model (Gson). */
package com.aitak.model;

import java.util.List;

public class TvInfoResp {
    private String ret_code;
    private Data data;

    public String getRet_code() {
        return ret_code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CateChannelResp> cate_info;
        private List<ChannelInfoResp> tv_info;

        public List<CateChannelResp> getCate_info() {
            return cate_info;
        }

        public List<ChannelInfoResp> getTv_info() {
            return tv_info;
        }
    }
}

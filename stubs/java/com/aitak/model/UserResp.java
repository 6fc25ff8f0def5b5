/* Stand-in for the service SDK's login result model (Gson). */
package com.aitak.model;

public class UserResp {
    private int ret_code;

    public int getRet_code() {
        return ret_code;
    }
}

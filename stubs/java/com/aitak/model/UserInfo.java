/* Stand-in for the service SDK's account model (Gson, from the stand-in back end's login answer). */
package com.aitak.model;

public class UserInfo {
    private String username;
    private String pwd;
    private int vdays;
    private int svctype;

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public int getVdays() {
        return vdays;
    }

    public int getSvctype() {
        return svctype;
    }
}

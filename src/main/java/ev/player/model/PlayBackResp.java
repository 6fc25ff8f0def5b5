/*
 * Gson fills fields by name, so renaming ret_code or data would leave them unset after parsing.
 */
package ev.player.model;

import evpad.common.model.PlayBackInfo;

/**
 * Answer of getPlaybackInfo (Gson): {"ret_code":0,"data":{…}}.
 */
public class PlayBackResp {
    private int ret_code;
    private PlayBackInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public PlayBackInfo getData() {
        return data;
    }
}

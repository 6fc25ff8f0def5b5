package evpad.common.model;

/**
 * The recorded programme to play back (Gson): {"p2purl":…,"videoname":…,"videoid":…}.
 */
public class PlayBackInfo {
    private String p2purl;
    private String videoname;
    private int videoid;

    public String getP2purl() {
        return p2purl;
    }

    public String getVideoname() {
        return videoname;
    }

    public int getVideoid() {
        return videoid;
    }
}

package ev.player.util;

public class Configs {

    /**
     * Toast texts of the TV bus engine. 12 is an init error, 13 and 14 are auth -203 and -204.
     */
    public static class ERRORCODE {
        public static final String ERRORCODE_11 = "Live engine is not available (11)";
        public static final String ERRORCODE_12 = "Live engine failed to start (12)";
        public static final String ERRORCODE_13 = "Live engine authorization failed (13)";
        public static final String ERRORCODE_14 = "Live engine authorization expired (14)";
        public static final String ERRORCODE_15 = "Live engine stopped (15)";
    }
}

package com.solvetia.ai.iplay.util;

/**
 * Server addresses. Everything is built from the setting iplay.server (host:port of the back end).
 */
public class CommonConstant {
    private static final String SERVER = System.getProperty("iplay.server", "127.0.0.1:18907");

    /** Domain suffixes of the TV bus core: the main one, then the spare one tried 30 s later. */
    public static String[] TV_BUS_DOMAIN_SUFFIX = {"main.tvbus.local", "spare.tvbus.local"};

    /** Hosts of the free-account service, tried in turn. */
    public static String[] GET_ACCOUNT_DOMAINS = {SERVER};

    public static class URL {
        /** Problem reports (form POST). */
        public static String adviceUrl = "http://" + SERVER + "/advice";
        /** EPG day files, followed by "<alias>/<yyyyMMdd>.json". */
        public static String epgUrl = "http://" + SERVER + "/epg/";
        /** Name lookup, followed by the host name; answers {"Answer":[{"data":"<host>"}]}. */
        public static String DomainDNS = "http://" + SERVER + "/dns?name=";
        /** Latest version: {"versionCode":<int>,"versionName":"<text>"}. */
        public static String versionUrl = "http://" + SERVER + "/version";
        /** Free account: host, MAC and device type. */
        public static String GET_FREE_ACCOUNT_URL = "http://%s/freeAccount?mac=%s&type=%d";
    }
}

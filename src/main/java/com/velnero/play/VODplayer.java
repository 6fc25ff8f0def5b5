package com.velnero.play;

/**
 * The VOD list status callers report (type 5 is catch-up with the programme id; 0, 0 is the
 * module's own test start). Nothing reads it, so nothing is kept.
 */
public class VODplayer {
    public static void initVodListStatus(int type, int id) {
    }
}

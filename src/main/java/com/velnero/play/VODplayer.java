package com.velnero.play;

/**
 * Which VOD list and programme the module is playing from.
 */
public class VODplayer {
    public static int listType;
    public static int listId;

    /**
     * type 5 is catch-up with the programme id; 0, 0 is the module's own test start.
     */
    public static void initVodListStatus(int type, int id) {
        listType = type;
        listId = id;
    }
}

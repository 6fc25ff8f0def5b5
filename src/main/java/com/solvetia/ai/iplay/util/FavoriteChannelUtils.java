/*
 * Keeps favourites as a set of display names in memory and writes the whole set back after every
 * change. load must run before the first change, because save replaces the stored set with the one
 * in memory; MyApplication.onCreate calls it. Channels sharing a display name share one entry.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Favourite channels, kept by display name in SharedPreferences so they survive a restart.
 */
public class FavoriteChannelUtils {
    private static final String PREFS = "favorite_channels";
    private static final String KEY = "names";

    public static Set<String> favoriteSet = new HashSet<>();

    /** Reads the stored names; called when the app starts. */
    public static void load(Context context) {
        // Copied because the set returned by SharedPreferences must not be modified.
        favoriteSet = new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<>()));
    }

    public static void addFavoriteChannel(LiveChannelInfo channel) {
        favoriteSet.add(channel.getDname());
        save();
    }

    public static void deleteFavoriteChannel(LiveChannelInfo channel) {
        favoriteSet.remove(channel.getDname());
        save();
    }

    public static void cleanFavoriteChannelHistory() {
        favoriteSet.clear();
        save();
    }

    private static void save() {
        // A copy is handed over and apply writes it in the background, so later changes to
        // favoriteSet do not alter what is being saved.
        prefs(MyApplication.getInstance()).edit().putStringSet(KEY, new HashSet<>(favoriteSet)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.solvetia.ai.iplay.util;

import android.util.Log;

/**
 * The app's log, written to the Android log under one tag.
 */
public class Logger {
    private static final String TAG = "iPlay";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}

package com.velnero.play;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.PhoneUtils;
import com.drarilin.android.ForceTV;
import com.solvetia.ai.iplay.MyApplication;

/**
 * Entry points of the VOD player module.
 */
public class MGplayer {
    private static final String TAG = "MGplayer";

    /**
     * Name of the custom build; com.velnero.custom.szysx acts only in the "szysx" build.
     */
    public static String custom() {
        return "szysx";
    }

    /**
     * Starts the ForceTV engine once per process, as MainActivity does, and returns 1 when it is
     * running. Phones have no engine and get 0.
     */
    public static int tload(Activity activity) {
        if (PhoneUtils.isPhone()) {
            return 0;
        }
        if (!MyApplication.getInstance().isInitForceTv()) {
            MyApplication.getInstance().setInitForceTv(true);
            new ForceTV().initForceClient();
        }
        return 1;
    }

    public static void MyPrintln(String msg) {
        Log.i(TAG, msg);
    }

    public static SharedPreferences MyGetSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}

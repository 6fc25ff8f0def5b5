// Working replacement for blankj utilcode's VibrateUtils (not served with its AndroidX
// dependencies); needs the VIBRATE permission.
package com.blankj.utilcode.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    @SuppressWarnings("deprecation")
    public static void vibrate(long milliseconds) {
        ((Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }
}

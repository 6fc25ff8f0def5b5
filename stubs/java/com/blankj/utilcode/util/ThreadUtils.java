// Working replacement for blankj utilcode's ThreadUtils (not served with its AndroidX dependencies).
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}

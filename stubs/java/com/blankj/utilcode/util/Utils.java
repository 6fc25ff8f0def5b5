// Part of the stand-in for blankj utilcode (not served with its AndroidX dependencies): finds the application.
package com.blankj.utilcode.util;

import android.app.Application;

class Utils {

    /** The running application, from the platform's ActivityThread. */
    static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.solvetia.ai.iplay.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solvetia.ai.iplay.MyApplication;

/**
 * Facts about this build and device.
 */
public class DeviceUtil {
    /** Video type sent as "mtype" when asking for catch-up play info. */
    public static int videoType = 5;

    /** Player for catch-up: 17 opens VodPlayerActivity, 20 VodPlayerVideoActivity. */
    public static int vodPlayerType = 17;

    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getMac() {
        return MACUtils.getMac();
    }

    private static PackageInfo getPackageInfo() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

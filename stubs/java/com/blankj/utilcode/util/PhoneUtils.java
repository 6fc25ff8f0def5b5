// Working replacement for blankj utilcode's PhoneUtils (not served with its AndroidX dependencies).
package com.blankj.utilcode.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /** True when the device has a phone radio. */
    public static boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}

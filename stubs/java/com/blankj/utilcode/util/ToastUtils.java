// Working replacement for blankj utilcode's ToastUtils (not served with its AndroidX dependencies).
package com.blankj.utilcode.util;

import android.widget.Toast;

public class ToastUtils {

    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}

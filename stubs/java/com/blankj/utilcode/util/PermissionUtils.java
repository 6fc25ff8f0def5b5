// Working replacement for blankj utilcode's PermissionUtils (not served with its AndroidX
// dependencies): group names map to permissions; request() reports what the system has granted.
package com.blankj.utilcode.util;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private final List<String> permissions;
    private FullCallback callback;

    private PermissionUtils(List<String> permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permissionGroup(String... groups) {
        return new PermissionUtils(toPermissions(groups));
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Calls onGranted when the system holds every permission, else onDenied with those it lacks. */
    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(new ArrayList<>(), denied);
        }
    }

    /** True when every permission of the named groups (or the named permissions) is granted. */
    public static boolean isGranted(String... names) {
        for (String permission : toPermissions(names)) {
            if (Utils.getApp().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> toPermissions(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            switch (name) {
                case "STORAGE":
                    list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case "CAMERA":
                    list.add(Manifest.permission.CAMERA);
                    break;
                default:
                    list.add(name);
            }
        }
        return list;
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}

// Working replacement for androidx.core's PermissionChecker (AAR not served): hands on to the platform.
package androidx.core.content;

import android.content.Context;

public class PermissionChecker {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as the system holds it. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

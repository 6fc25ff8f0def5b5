/*
 * Static helpers that build an explicit Intent for a target class, attach at most one extra, and
 * launch it from the given Activity or Context. The methods share no state; the overloads differ
 * only in the extra's type, whether a result is requested, and whether FLAG_ACTIVITY_NEW_TASK is
 * set.
 */
package ev.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class clazz) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        activity.startActivity(intent);
    }

    public static void startActivity(Context context, Class clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // Unlike the Parcelable overload, this sets no FLAG_ACTIVITY_NEW_TASK, so the launch runs
        // with whatever task behaviour the passed Context has.
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class clazz, String stringKey, String value) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        Bundle bundle = new Bundle();
        bundle.putString(stringKey, value);
        intent.putExtras(bundle);
        // The request code is fixed at 0, so the caller's onActivityResult sees 0 for every launch
        // made here; use the int-code overload to tell launches apart.
        activity.startActivityForResult(intent, 0);
    }

    public static void startActivityForResult(Activity activity, Class clazz, int code) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivityForResult(intent, code);
    }

    public static void startActivity(Activity activity, Class<?> clazz, String stringKey, List list) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        Object[] object = list.toArray();
        // An Object[] matches Intent's putExtra(String, Serializable) overload because Java arrays
        // are Serializable, so the receiver reads it back as a Serializable and every element must
        // itself be serializable.
        intent.putExtra(stringKey, object);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> clazz, String stringKey, Serializable serializable) {
        Intent intent = new Intent();
        // setFlags replaces rather than adds, so NEW_TASK is the only flag on this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, clazz);
        intent.putExtra(stringKey, serializable);
        activity.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> clazz, String stringKey, Parcelable parcelable) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(stringKey, parcelable);
        context.startActivity(intent);
    }


}

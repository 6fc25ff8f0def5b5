/*
 * Wraps one private SharedPreferences file, reopened by name through the Context given at
 * construction on every call. Writers return true unless an exception is thrown. Readers fall back
 * to their default ("" or 0) when the key is missing or reading throws. Because all methods use
 * the same file and key space, a string saved through either naming style is visible to every
 * string reader.
 */
package ev.player.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private Context mContext;
    private final String FILENAME = "Aplayer_Shared";

    public SharedPreferencesUtils(Context context) {
        mContext = context;
    }

    public Boolean SaveData(String key, String value) {
        try {
            SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = s.edit();
            editor.putString(key, value);
            // commit writes synchronously, but its boolean result is ignored, so true here only
            // means nothing threw.
            editor.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public Boolean saveData(String key, String value) {
        try {
            SharedPreferences.Editor s
                    = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
            s.putString(key, value);
            // apply updates memory at once and writes to disk later, so true is returned even if
            // that later disk write fails.
            s.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public Boolean saveData(String key, int value) {
        try {
            SharedPreferences.Editor s
                    = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
            // Reading this key with getStringData throws ClassCastException inside getString,
            // which is caught, so that call returns "".
            s.putInt(key, value);
            s.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String GetData(String key) {
        try {
            SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String data = s.getString(key, "");
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public String GetData(String key, String defValues) {
        try {
            SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String data = s.getString(key, defValues);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            // On exception the fallback is "", not defValues.
            return "";
        }
    }


    public String getStringData(String key) {
        try {
            SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String data = s.getString(key, "");
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public int getIntData(String key) {
        try {
            SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            // A missing key and a stored 0 both return 0; use containsKey to tell them apart.
            int data = s.getInt(key, 0);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public boolean containsKey(String key) {
        // Unlike the other readers, there is no try/catch here, so exceptions reach the caller.
        SharedPreferences s = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return s.contains(key);
    }
}

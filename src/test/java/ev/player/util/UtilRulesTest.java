/*
 * One test checks the library utility classes against the rules stated in their comments: Base64
 * round trips and rejection of bad input, StringUtil's parsing of signs and hex prefixes and its
 * null-aware case-insensitive equality, default preferences flattened into strings,
 * SharedPreferencesUtils' reads and fallbacks, the extras and flags ActivityUtils puts on intents,
 * and MiragePlayerApp's cache size. A plain activity built by Robolectric supplies the context
 * that the preference and activity helpers need.
 */
package ev.player.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cyvolio.aplyer.aplayerdemo.util.Base64Util;
import com.cyvolio.aplyer.aplayerdemo.util.PreferencesAttribute;
import com.cyvolio.aplyer.aplayerdemo.util.StringUtil;
import com.dravano.player.MiragePlayerApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rules the comments of the unused library classes state. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void libraryUtilitiesDoWhatTheirCommentsSay() {
        Base64Util b64 = Base64Util.getInstance();
        // The encoded text ends with a newline, and decode takes it back unchanged, multi-byte
        // characters included.
        assertEquals("aGVsbG8g5L2g5aW9\n", b64.encode("hello 你好"));
        assertEquals("hello 你好", b64.decode("aGVsbG8g5L2g5aW9\n"));
        // A one-character input is rejected with IllegalArgumentException, not decoded.
        assertThrows(IllegalArgumentException.class, () -> b64.decode("a"));

        // An upper-case "0X" prefix is accepted: 1f is 1 × 16 + 15 = 31.
        assertEquals(31, StringUtil.StringToLong("0X1f"));
        assertEquals(-12, StringUtil.StringToLong("-12"));
        // The hex value fills all 32 bits, so as an int it wraps to -1.
        assertEquals(-1, StringUtil.StringToInt("0xFFFFFFFF"));
        // A trailing letter makes the whole string fail rather than parse the leading digits.
        assertThrows(NumberFormatException.class, () -> StringUtil.StringToLong("12a"));
        assertTrue(StringUtil.equalsIgnoreCase(null, null) && StringUtil.equalsIgnoreCase("Ab", "aB"));
        // Two nulls count as equal, while null against any string does not.
        assertFalse(StringUtil.equalsIgnoreCase(null, "a") || StringUtil.equalsIgnoreCase("a", null));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("on", true).putBoolean("off", false)
                .putInt("n", 5).putStringSet("set", Collections.singleton("a")).commit();
        // Booleans become "1" and "0", ints their decimal text, and string sets their bracketed
        // list form.
        Map<String, String> all = PreferencesAttribute.getPreferencesAll(activity);
        assertEquals("1", all.get("on"));
        assertEquals("0", all.get("off"));
        assertEquals("5", all.get("n"));
        assertEquals("[a]", all.get("set"));

        SharedPreferencesUtils prefs = new SharedPreferencesUtils(activity);
        // The stored value is an int under "count", which the string reads below meet.
        assertTrue(prefs.SaveData("name", "x") && prefs.saveData("count", 3));
        assertEquals("x", prefs.GetData("name"));
        assertEquals("", prefs.GetData("missing"));
        assertEquals("def", prefs.GetData("missing", "def"));
        // A key that holds another type gives "" rather than the default, which is used only for
        // missing keys.
        assertEquals("", prefs.GetData("count", "def"));
        // Reading a string key as an int gives 0.
        assertEquals(0, prefs.getIntData("name"));
        assertTrue(prefs.containsKey("count") && !prefs.containsKey("missing"));

        ShadowActivity started = shadowOf(activity);
        ActivityUtils.startActivityForResult(activity, Activity.class, "k", "v");
        // The started-for-result intent uses request code 0 and carries the single key and value.
        ShadowActivity.IntentForResult forResult = started.getNextStartedActivityForResult();
        assertEquals(0, forResult.requestCode);
        assertEquals("v", forResult.intent.getStringExtra("k"));
        ActivityUtils.startActivity(activity, Activity.class, "list", Arrays.asList("a", "b"));
        // A list extra arrives as an object array through getSerializableExtra.
        assertArrayEquals(new Object[]{"a", "b"}, (Object[]) started.getNextStartedActivity().getSerializableExtra("list"));
        ActivityUtils.startActivity(activity.getApplicationContext(), Activity.class, "p", new Bundle());
        Intent parcel = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Started from the application context, the intent gets FLAG_ACTIVITY_NEW_TASK.
        assertTrue((parcel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && parcel.hasExtra("p"));

        // init sets the static memoryCacheSize read below. The cast binds before the division, so
        // the long heap limit is narrowed first and then quartered.
        MiragePlayerApp.init();
        // a quarter of the heap limit, taken as an int as on the device
        assertEquals((int) Runtime.getRuntime().maxMemory() / 4, MiragePlayerApp.memoryCacheSize);
    }
}

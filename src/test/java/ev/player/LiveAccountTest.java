/*
 * Drives the live screen from LiveTestBase through its About panel and through reports posted on
 * EventBus. An unbind while the back-end session is logged out shows the error text for code 105
 * and keeps the stored account; after getReLogin it starts MainActivity with is_unbind, empties
 * the account, clears the user info and finishes the screen. A report goes out once, AES-encrypted
 * in its JSONObject field, and a repeat within five minutes only shows advice2.
 */
package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.aitak.jni.AIConfig;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.livetv.R;

import ev.player.util.SharedPreferencesUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The "About us" panel with unbinding, and problem reports from the live screen. */
public class LiveAccountTest extends LiveTestBase {

    @Test
    public void aboutShowsTheAccountAndUnbindReturnsToTheSignIn() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.SaveData("user_account", "bob"); // as a sign-in through the login dialog keeps it
        prefs.SaveData("user_pwd", "bob5678");
        start("bob", "bob5678");
        // ENTER comes before the left-menu click; item 7 brings up the About view.
        key(KeyEvent.KEYCODE_ENTER);
        click(view(R.id.lv_leftmenu), 7);
        assertTrue(shown(R.id.aboutAppView));
        assertEquals("bob", text(R.id.tv_accountValue));
        assertEquals("45 days", text(R.id.tv_validityDayValue));
        // The mask is twelve asterisks whatever the password's length, and each eye click toggles
        // between mask and plain text.
        assertEquals("************", text(R.id.tv_pwdValue));
        view(R.id.iv_eye).performClick();
        assertEquals("bob5678", text(R.id.tv_pwdValue));
        view(R.id.iv_eye).performClick();
        assertEquals("************", text(R.id.tv_pwdValue));
        assertEquals("20251227800", text(R.id.tv_versionValue));
        view(R.id.btn_checkVersion).performClick();
        String latest = app.getString(R.string.version_latest);
        waitFor("update answer", () -> latest.equals(toast()), 5000);

        MyApplication.getInstance().getApi().logout(); // the session ended: the back end refuses
        view(R.id.btn_unbind).performClick();
        String refused = AIConfig.getErrorCodeDes(app, 105);
        waitFor("refusal shown", () -> refused.equals(toast()), 5000);
        // A refused unbind leaves the saved account in place.
        assertEquals("bob", prefs.GetData("user_account"));

        // Signing in again must return ret_code 0, restoring the session for the second unbind.
        assertEquals(0, MyApplication.getInstance().getApi().getReLogin("bob", "bob5678").getRet_code());
        view(R.id.btn_unbind).performClick();
        // peek leaves the recorded start for getNextStartedActivity to consume next.
        waitFor("back to the sign-in", () -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_unbind", false));
        // The account is reset to an empty string rather than removed.
        assertEquals("", prefs.GetData("user_account"));
        assertNull(MyApplication.getInstance().getUserInfo());
        assertTrue(activity.isFinishing());
    }

    static JsonArray reports() throws Exception {
        // Reads every report received so far as a JSON array.
        try (InputStream in = new URL("http://" + S + "/advice").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    @Test
    public void problemReportIsPostedAtMostOncePerFiveMinutes() throws Exception {
        start();
        int before = reports().size();
        EventBus.getDefault().post(new FeedbackInfo(3, "No sound")); // as the program's report chooser would
        // The toast is the programme name with its id in brackets, then advice1.
        assertEquals("Arena Live(1)," + app.getString(R.string.advice1), toast());
        waitFor("report received", () -> {
            try {
                return reports().size() == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's 16 UTF-8 bytes are used as they are, giving AES-128 in ECB mode with PKCS5
        // padding.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8), "AES"));
        String sealed = reports().get(before).getAsJsonObject().get("JSONObject").getAsString();
        // The basic java.util.Base64 decoder rejects line breaks, so the sealed text must be one
        // unbroken line.
        JsonObject report = JsonParser.parseString(new String(aes.doFinal(Base64.getDecoder().decode(sealed)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("3", report.get("exceptionId").getAsString());
        assertEquals("Arena Live", report.get("programName").getAsString());

        // The same report again, within five minutes of the first.
        EventBus.getDefault().post(new FeedbackInfo(3, "No sound"));
        assertEquals(app.getString(R.string.advice2), toast());
        // A second of waiting gives a wrongly sent second report time to arrive before the count
        // is checked.
        Thread.sleep(1000);
        assertEquals(before + 1, reports().size());
    }
}

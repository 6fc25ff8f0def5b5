/*
 * Base of the start tests. setUpBox prepares the host with TvBox and points AIConfig's domain
 * lists and init host at GOOD; tearDownBox ends each activity made through build() and puts the
 * domain lists back. Helpers open screens, save or read the account in shared preferences, and
 * wait up to 15 s, driving the looper, for a started activity or a showing login dialog.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.aitak.jni.AIConfig;
import com.iplay.cell.TvBox;

import ev.player.dialog.LoginDialog;
import ev.player.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up of the start tests: a TV box, the SDK pointed at the stand-in back end, the screens built torn down. */
public abstract class AppStartTest {
    /**
     * Can be changed with the iplay.server system property.
     */
    static final String GOOD = System.getProperty("iplay.server", "127.0.0.1:18907");
    /**
     * A host at which sign-in must fail; tests put it first to see sign-in move on to the next
     * host.
     */
    static final String CLOSED = "127.0.0.1:1";
    protected Application app;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();
    private String[] domains;
    private String[] spare;

    @Before
    public void setUpBox() throws Exception {
        app = TvBox.setUp();
        // AIConfig reads iplay.domains/iplay.spare once, when it is loaded: the lists are set here.
        domains = AIConfig.DOMAIN;
        spare = AIConfig.SPAREDOMAIN;
        // Both lists get the same single host; tests that need another order set them again after
        // this. INIT_HOST is not restored in teardown.
        AIConfig.DOMAIN = AIConfig.SPAREDOMAIN = new String[] {GOOD};
        AIConfig.INIT_HOST = GOOD;
    }

    @After
    public void tearDownBox() {
        // Every controller made by build() goes through finish, pause, stop and destroy, so one
        // test's activities do not carry into the next.
        for (ActivityController<? extends Activity> c : built) {
            c.get().finish();
            c.pause().stop().destroy();
        }
        AIConfig.DOMAIN = domains;
        AIConfig.SPAREDOMAIN = spare;
    }

    <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        built.add(c);
        return c;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Goes through build(), so the activity is registered for teardown.
        return build(type, intent).setup().get();
    }

    Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
    }

    MainActivity start() {
        return open(MainActivity.class, launcher());
    }

    void saveAccount(String name, String pwd) {
        new SharedPreferencesUtils(app).SaveData("user_account", name);
        new SharedPreferencesUtils(app).SaveData("user_pwd", pwd);
    }

    String saved(String key) {
        return new SharedPreferencesUtils(app).GetData(key);
    }

    /** The next activity the app starts, within 15 s. */
    Intent waitForStart() {
        Intent[] next = new Intent[1];
        // The lambda stores the intent in a one-element array because it cannot assign a local;
        // getNextStartedActivity removes what it returns, so each call yields the next start.
        assertTrue(TvBox.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
        return next[0];
    }

    LoginDialog waitForLoginDialog() {
        // Needs the latest dialog both to be a LoginDialog and to be showing.
        assertTrue(TvBox.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Activity a, int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

/*
 * Tests MainActivity, the launcher screen: sign-in moving across hosts, the text left when all
 * refuse, the no-network picture and a single start when the network returns, the login dialog and
 * the saved account, the version button, the analytics profile, Wi-Fi switched on for sign-in, and
 * back ending the process. Tests set AIConfig hosts or a saved account before start(), then wait
 * with TvBox and assert on text_info, started activities and stopped services. networkEvents
 * counts NetworkEvent posts only while this test object is registered on the EventBus.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aitak.jni.AIConfig;
import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.livetv.R;
import com.tvbus.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import ev.player.dialog.LoginDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppStartTest {
    private int networkEvents;

    @Subscribe
    public void onNetwork(NetworkEvent event) {
        networkEvents++;
    }

    @Test
    public void startSignsInOnFirstAnsweringHostLoadsCoresAndOpensLiveIndex() {
        // CLOSED first and GOOD as the spare: reaching LiveIndexActivity with INIT_HOST equal to
        // GOOD shows that sign-in moved on.
        AIConfig.DOMAIN = new String[] {CLOSED};
        AIConfig.SPAREDOMAIN = new String[] {GOOD};
        // Only create() runs, so the text set before start can be checked.
        ActivityController<MainActivity> c = build(MainActivity.class, launcher()).create();
        MainActivity a = c.get();
        assertEquals("Logging in…", text(a, R.id.text_info));
        // The remaining steps setup() would have run.
        c.start().postCreate(null).resume().visible();
        assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(GOOD, AIConfig.INIT_HOST);
        assertEquals("demo", MyApplication.getInstance().getUserInfo().getUsername());
        assertTrue(MyApplication.getInstance().isInitForceTv());
        assertTrue(a.isFinishing());
    }

    @Test
    public void everyHostRefusingLeavesThe101Text() {
        AIConfig.DOMAIN = AIConfig.SPAREDOMAIN = new String[] {CLOSED};
        MainActivity a = start();
        String failed = AIConfig.getErrorCodeDes(a, 101);
        assertTrue(TvBox.waitFor(() -> text(a, R.id.text_info).equals(failed), 15000));
        // The text holds 500 ms later and nothing has started, so no retry replaces it.
        TvBox.run(500);
        assertEquals(failed, text(a, R.id.text_info));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsPictureAndStartGoesOnOnceWhenItReturns() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline; the old one is kept to put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_network_error).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.text_info).getVisibility());
        assertEquals(R.drawable.no_network,
                shadowOf(a.findViewById(R.id.welcome_bg).getBackground()).getCreatedFromResId());
        TvBox.run(300);
        // While offline, no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // Registered only around the reconnect, so networkEvents counts posts from that point.
        EventBus.getDefault().register(this);
        try {
            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Two broadcasts must give exactly one NetworkEvent and one start of
            // LiveIndexActivity.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
            assertEquals(1, networkEvents);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.txt_network_error).getVisibility());
        } finally {
            // In finally, so a failing assert does not leave the test object on the bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void refusedSignInOpensDialogAndTypedAccountSignsInAndIsSaved() {
        // An account the back end refuses; the expected text is "The account has expired".
        saveAccount("old", "old123");
        MainActivity a = start();
        LoginDialog d = waitForLoginDialog();
        assertEquals("The account has expired", text(a, R.id.text_info));

        // With both fields empty, submit shows the error and the dialog stays open.
        d.findViewById(R.id.login_submit).performClick();
        assertEquals("Enter both account and password",
                ((TextView) d.findViewById(R.id.login_error)).getText().toString());
        assertTrue(d.isShowing());

        type(d, "alice", "wrong");
        assertTrue(TvBox.waitFor(() -> text(a, R.id.text_info).equals("Wrong password") && d.isShowing(), 15000));
        // A refused password does not overwrite the saved account.
        assertEquals("old", saved("user_account"));

        type(d, "alice", "alice2024");
        assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
        // A sign-in that succeeds saves both name and password.
        assertEquals("alice", saved("user_account"));
        assertEquals("alice2024", saved("user_pwd"));
    }

    @Test
    public void upgradeCodeShowsVersionButtonThatRunsTheCheck() {
        // The "legacy" account makes the version button appear.
        saveAccount("legacy", "2015");
        MainActivity a = start();
        View button = a.findViewById(R.id.btn_checkVersion);
        assertTrue(TvBox.waitFor(() -> button.getVisibility() == View.VISIBLE, 15000));
        assertEquals("A new version is required, please update the app", text(a, R.id.text_info));
        button.performClick();
        assertTrue(TvBox.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());

        // Once the saved account gets in, as when the network comes back, the button goes again.
        saveAccount("demo", "1234");
        // Posting a NetworkEvent makes the activity sign in again, now with the new saved account.
        EventBus.getDefault().post(new NetworkEvent());
        assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void accountInfoSignsInAnalyticsAndServiceType4KeepsSplash() throws Exception {
        // profileId is read by reflection and first set to null, so the value checked later comes
        // from this test.
        Field profile = MobclickAgent.class.getDeclaredField("profileId");
        profile.setAccessible(true);
        profile.set(null, null);
        saveAccount("kiosk", "4444");
        MainActivity a = start();
        // The "kiosk" account ends on "TV Loading"; a second later no activity has started and the
        // splash is still open.
        assertTrue(TvBox.waitFor(() -> text(a, R.id.text_info).equals("TV Loading"), 15000));
        TvBox.run(1000);
        assertEquals("kiosk", MyApplication.getInstance().getUserInfo().getUsername());
        assertEquals("kiosk", profile.get(null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // The core is loaded: no retry, no timeout, and the process lives on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("TV Loading", text(a, R.id.text_info));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void wifiSwitchedOnForASignInStaysOnForTheLiveScreen() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is off before start and the network is dropped after the dialog, so the sign-in
        // must switch Wi-Fi on.
        wifi.setWifiEnabled(false);
        saveAccount("old", "old123");
        ActivityController<MainActivity> c = build(MainActivity.class, launcher()).setup();
        LoginDialog d = waitForLoginDialog();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(d, "alice", "alice2024");
        assertTrue(TvBox.waitFor(wifi::isWifiEnabled, 15000));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Reports Wi-Fi enabled so the start can go on.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(LiveIndexActivity.class.getName(), waitForStart().getComponent().getClassName());
        // After the splash is paused and stopped, Wi-Fi must still be on.
        c.pause().stop();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void backOnSplashUnloadsCoreQuitsSessionAndEndsProcess() {
        MainActivity a = start();
        assertTrue(TvBox.waitFor(() -> text(a, R.id.text_info).equals("TV Loading"), 15000));
        a.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(a.isFinishing());
        // Back queues a stop of TVService as the first stopped service.
        assertEquals(TVService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The session no longer answers: a list request contains "105".
        assertTrue(MyApplication.getInstance().getApi().getLiveTvList(1).contains("105"));
    }

    private static void type(LoginDialog d, String name, String pwd) {
        ((EditText) d.findViewById(R.id.login_account)).setText(name);
        ((EditText) d.findViewById(R.id.login_password)).setText(pwd);
        // Fills both fields, then submits as the user would.
        d.findViewById(R.id.login_submit).performClick();
    }
}

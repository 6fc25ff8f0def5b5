package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aitak.model.UserInfo;
import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.LiveIndexActivity;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.livetv.R;
import com.tvbus.engine.TVCore;

import ev.player.util.SharedPreferencesUtils;

import java.time.Duration;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live screen as the app reaches it on a TV box: signed in through the SDK's API (as MainActivity
 * does), the lists built by LiveIndexActivity from the stand-in back end, then the LiveActivity it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
    static final String S = System.getProperty("iplay.server", "127.0.0.1:18907");
    protected Application app;
    protected LiveActivity activity;
    protected ActivityController<LiveActivity> live;
    private String account = "demo", pwd = "1234";

    /** Keeps the account the SDK posts after a login, as MainActivity does. */
    public static class SignIn {
        @Subscribe
        public void onUser(UserInfo info) {
            MyApplication.getInstance().setUserInfo(info);
        }
    }

    @Before
    public void box() throws Exception {
        app = TvBox.setUp();
        idle(0);
    }

    /** Ends the screen and lets the TV bus core's last reports arrive (see box()). */
    @After
    public void close() {
        if (live != null) live.pause().stop().destroy();
        TVCore.getInstance().setTVListener(null);
        TvBox.run(300);
    }

    protected LiveActivity start(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
        MyApplication my = MyApplication.getInstance();
        my.initData();
        SignIn signIn = new SignIn();
        EventBus.getDefault().register(signIn);
        assertEquals(0, my.getApi().init("{}", "18907", true));
        assertEquals(0, my.getApi().getReLogin(account, pwd).getRet_code());
        EventBus.getDefault().unregister(signIn);
        my.initTvBus(CommonConstant.TV_BUS_DOMAIN_SUFFIX[0]);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ActivityController<LiveIndexActivity> index = Robolectric.buildActivity(LiveIndexActivity.class,
                new Intent(app, LiveIndexActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        assertTrue(TvBox.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(app).getNextStartedActivity();
        index.pause().stop().destroy();
        live = Robolectric.buildActivity(LiveActivity.class, next).setup();
        activity = live.get();
        idle(300);
        return activity;
    }

    protected LiveActivity start() {
        return start(account, pwd);
    }

    /** The app ends and starts again: a new process reads its settings, signs in and opens the live screen. */
    protected LiveActivity restart() {
        live.pause().stop().destroy();
        live = null;
        MyApplication.getInstance().onCreate();
        return start();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        assertTrue(what, TvBox.waitFor(condition, ms));
    }

    /** Presses a remote-control key on the top window (an open dialog or the screen). */
    protected void key(int code) {
        View decor = (dialog() != null ? dialog().getWindow() : activity.getWindow()).getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    static Dialog dialog() {
        Dialog open = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) open = d;
        return open;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** What the system decoder's view plays. */
    protected String playing() {
        return shadowOf((VideoView) view(R.id.video_view)).getVideoPath();
    }

    protected void waitPlaying(String url) {
        waitFor("plays " + url, () -> url.equals(playing()), 10000);
    }

    /** Keeps a channel as the last one played, as the live screen saves it (category and channel positions). */
    protected void save(int classify, int channel) {
        new SharedPreferencesUtils(app).SaveData("channel_classifyid", classify + "");
        new SharedPreferencesUtils(app).SaveData("channel_index", channel + "");
    }

    /** Clicks the row at pos of a list (a laid-out one, as on the screen). */
    static void click(AbsListView list, int pos) {
        idle(20);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(0);
    }

    /** Moves the D-pad selection of a list. */
    static void select(AbsListView list, int pos) {
        list.requestFocus();
        list.setSelection(pos);
        idle(20);
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() != null && t.getView().findViewById(R.id.showTxt) != null
                ? ((TextView) t.getView().findViewById(R.id.showTxt)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The programme airing now and the next one ("" after the day's last) of a daily schedule of
     * "HH:mm title" lines; waits out the minute a programme starts in (the screen compares whole minutes).
     */
    static String[] nowNext(String... schedule) {
        int now = 0, current = 0;
        for (boolean edge = true; edge; ) {
            LocalTime t = LocalTime.now();
            now = t.getHour() * 60 + t.getMinute();
            edge = false;
            for (String s : schedule) edge |= minutes(s) == now;
            if (edge) TvBox.run(1000);
        }
        for (int i = 0; i < schedule.length; i++) if (minutes(schedule[i]) < now) current = i;
        return new String[] {schedule[current].substring(6), current + 1 < schedule.length ? schedule[current + 1].substring(6) : ""};
    }

    private static int minutes(String line) {
        return Integer.parseInt(line.substring(0, 2)) * 60 + Integer.parseInt(line.substring(3, 5));
    }
}

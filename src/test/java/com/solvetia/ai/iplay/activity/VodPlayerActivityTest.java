package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aitak.model.DramaInfo;
import com.aitak.model.VideoInfo;
import com.drarilin.android.ForceTV;
import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.livetv.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        TvBox.setUp();
    }

    /** The extras LiveActivity.startEPGPlay gives a catch-up programme (drama id = video id, mtype 5). */
    static Intent catchUp(int id, String channel) {
        DramaInfo drama = new DramaInfo();
        drama.setDid(id);
        drama.setDname("News " + id);
        drama.setMtype(5);
        return new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra("dramaInfo", drama).putExtra("videoInfo", video(id, channel));
    }

    static VideoInfo video(int id, String channel) {
        VideoInfo video = new VideoInfo();
        video.setSeason(1);
        video.setEpisode(1);
        video.setVideoname("News " + id);
        video.setSubtitle("");
        // The last path segment names the engine channel; tests pick unique names to see, through
        // ForceTV.getChannelInfoListener, whether the player asked for one.
        video.setP2purl("p2p://127.0.0.1:18907/" + channel);
        video.setVideoid(id);
        return video;
    }

    /** Starts the screen and waits until the player is ready (the loading overlay is gone). */
    private static ActivityController<VodPlayerActivity> play(Intent intent) {
        ActivityController<VodPlayerActivity> c = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup();
        // Fails the test if the loading overlay is still visible after 8 seconds.
        assertTrue(TvBox.waitFor(() -> c.get().findViewById(R.id.rl_load).getVisibility() == View.GONE, 8000));
        return c;
    }

    /** A whole key press: down, then up. */
    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling runs whatever the keys posted, so the screen's reaction is visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever made and when the latest one was dismissed, so
        // assertNull(dialog()) means nothing is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int seek(int dramaId) {
        DramaHistory h = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaId);
        // -1 marks a missing history row, distinct from a saved position of 0.
        return h == null ? -1 : h.getSeek();
    }

    static JSONArray reports() throws Exception {
        // The server lists every report received so far, so callers compare lengths before and
        // after an action.
        try (InputStream in = new URL("http://127.0.0.1:18907/advice").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Picks the problem type at the position in the MENU's dialog. */
    static void pick(Activity a, int position) {
        key(a, KeyEvent.KEYCODE_MENU);
        GridView grid = dialog().findViewById(R.id.gv_feedback);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // The toast uses a custom layout, so its text is read from the showTxt view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showTxt)).getText().toString();
    }

    @Test
    public void catchUpPlaysTheEngineAddressShowingTheSpeedWhileLoading() {
        HistoryDao.getInstance().deleteDramaHistoryByDramaId(7001);
        VodPlayerActivity a = Robolectric.buildActivity(VodPlayerActivity.class, catchUp(7001, "pb-vpa")).setup().get();
        View load = a.findViewById(R.id.rl_load);
        TextView speed = a.findViewById(R.id.txt_Buffer);
        // While loading, the speed must be a positive whole number before KB/s, e.g. 128KB/s;
        // 0KB/s does not match.
        assertTrue(TvBox.waitFor(() -> speed.getText().toString().matches("[1-9]\\d*KB/s"), 5000));
        assertEquals(View.VISIBLE, load.getVisibility());
        assertTrue(TvBox.waitFor(() -> load.getVisibility() == View.GONE, 5000));
        assertNull(dialog());
    }

    @Test
    public void keysSeekBackAsksAndAMinuteIsOfferedBack() {
        HistoryDao.getInstance().deleteDramaHistoryByDramaId(7002);
        ActivityController<VodPlayerActivity> c = play(catchUp(7002, "pb-keys"));
        // After 61 seconds of play the stored position is 60, not 61.
        idle(61);
        assertEquals(60, seek(7002));
        key(c.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        key(c.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        key(c.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        key(c.get(), KeyEvent.KEYCODE_BACK);
        // Back only asks; the negative button keeps playing and only the positive one finishes.
        assertEquals("Stop playback and exit?", ((TextView) dialog().findViewById(R.id.confirm_message)).getText().toString());
        click(dialog(), R.id.confirm_negative);
        assertFalse(c.get().isFinishing());
        key(c.get(), KeyEvent.KEYCODE_BACK);
        click(dialog(), R.id.confirm_positive);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Destroying saves the live position: 61 s played, two right presses of 15 s give 91, one
        // left press of 5 s gives 86.
        assertEquals(61 + 15 + 15 - 5, seek(7002));

        // Next time: resume goes to the saved position, cancel starts at 0.
        for (int button : new int[]{R.id.confirm_positive, R.id.confirm_negative}) {
            ActivityController<VodPlayerActivity> again = Robolectric.buildActivity(VodPlayerActivity.class,
                    catchUp(7002, "pb-keys")).setup();
            assertTrue(TvBox.waitFor(() -> dialog() != null, 5000));
            assertEquals("Resume from where you left off?",
                    ((TextView) dialog().findViewById(R.id.confirm_message)).getText().toString());
            click(dialog(), button);
            again.pause().stop().destroy();
            assertEquals(button == R.id.confirm_positive ? 86 : 0, seek(7002));
        }
    }

    @Test
    public void aSeriesPlaysTheNextEpisodeAndClosesAfterTheLast() {
        HistoryDao.getInstance().deleteDramaHistoryByDramaId(7100);
        DramaInfo drama = new DramaInfo();
        drama.setDid(7100);
        drama.setDname("Series");
        drama.setMtype(2);
        // The next episode's channel is new to the engine until its address is asked for.
        String next = "ser-e2-" + System.nanoTime();
        // The episodes' video ids differ from the drama id, and history is kept under the drama id
        // 7100.
        ArrayList<VideoInfo> episodes = new ArrayList<>(Arrays.asList(video(7101, "ser-e1"), video(7102, next)));
        episodes.get(1).setEpisode(2);
        ActivityController<VodPlayerActivity> c = play(new Intent(RuntimeEnvironment.getApplication(),
                VodPlayerActivity.class).putExtra("dramaInfo", drama).putExtra("videoInfo", episodes.get(0))
                .putParcelableArrayListExtra("episodes_list", episodes));
        // Just over five minutes of play ends the first episode in this setup; the second must
        // load with no dialog.
        idle(5 * 60 + 1);
        View load = c.get().findViewById(R.id.rl_load);
        assertTrue(TvBox.waitFor(() -> load.getVisibility() == View.GONE, 8000));
        assertNull(dialog());
        // A listener on the unseen channel proves the second episode's address was requested.
        assertNotNull(new ForceTV().getChannelInfoListener(next));
        assertFalse(c.get().isFinishing());
        idle(5 * 60 + 1);
        // After the last episode ends the screen closes itself.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Finishing the series leaves no history row for the drama.
        assertEquals(-1, seek(7100));
    }

    @Test
    public void aNewIntentPlaysItsOwnTitle() {
        ActivityController<VodPlayerActivity> c = play(catchUp(7005, "pb-first"));
        String next = "pb-next-" + System.nanoTime();
        // The new intent arrives between pause and resume, and its unique channel shows the new
        // title was requested.
        c.pause().newIntent(catchUp(7006, next)).resume();
        assertTrue(TvBox.waitFor(() -> new ForceTV().getChannelInfoListener(next) != null, 8000));
        c.pause().stop().destroy();
    }

    @Test
    public void menuReportsAPickOnceInFiveMinutes() throws Exception {
        VodPlayerActivity a = play(catchUp(7003, "pb-menu")).get();
        int before = reports().length();
        pick(a, 2);
        // The toast is the title with its programme id in brackets, e.g. News 7003(7003), then
        // advice1.
        assertEquals("News 7003(7003)," + a.getString(R.string.advice1), toast());
        assertTrue(TvBox.waitFor(() -> count() == before + 1, 5000));
        // Grid position 2 is sent as exceptionId 3, and the programme id is the drama id.
        JSONObject sent = new JSONObject(decrypt(reports().getJSONObject(before).getString("JSONObject")));
        assertEquals("3", sent.getString("exceptionId"));
        assertEquals(7003, sent.getInt("programId"));
        // A second pick within five minutes shows advice2 and posts nothing; the one-second run
        // gives a wrong post time to arrive.
        pick(a, 4);
        assertEquals(a.getString(R.string.advice2), toast());
        TvBox.run(1000);
        assertEquals(before + 1, count());
    }

    @Test
    public void resumeIsOfferedFromTenSeconds() {
        // 9 is just under the limit and 10 just at it, so only 10 may bring up the resume dialog.
        for (int saved : new int[]{9, 10}) {
            DramaHistory h = new DramaHistory();
            h.setDramaid(7004);
            h.setSeek(saved);
            HistoryDao.getInstance().saveOrUpdateDramaHistory(h);
            ActivityController<VodPlayerActivity> c = Robolectric.buildActivity(VodPlayerActivity.class,
                    catchUp(7004, "pb-ten")).setup();
            // Waits for whichever comes first, the resume dialog or the end of loading.
            assertTrue(TvBox.waitFor(() -> dialog() != null
                    || c.get().findViewById(R.id.rl_load).getVisibility() == View.GONE, 8000));
            assertEquals(saved >= 10, dialog() != null);
            c.pause().stop().destroy();
        }
    }

    /**
     * -1 on any fetch or parse failure so a waitFor keeps polling instead of throwing.
     */
    static int count() {
        try {
            return reports().length();
        } catch (Exception e) {
            return -1;
        }
    }

    static String decrypt(String sent) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf pads with zero bytes or cuts the UTF-8 key to exactly 16 bytes, an AES-128
        // key, used in ECB mode with PKCS5 padding.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("AES_KEY_PLACEHOLDER".getBytes("UTF-8"), 16), "AES"));
        return new String(cipher.doFinal(Base64.decode(sent, Base64.DEFAULT)), "UTF-8");
    }
}

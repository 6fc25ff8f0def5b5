/*
 * Tests IjkVodPlayerActivity with intents built by VodPlayerActivityTest.catchUp. The first test
 * checks that playback starts, that the center key pauses and resumes, that a pick raises count()
 * by one, that back asks before closing, and that reopening offers the position back. The second
 * checks that each return asks once whether to resume and that destroying the activity ends its
 * "ForceTV_Handler" thread. Each test first deletes its drama's history so an earlier run's saved
 * position adds no dialog.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.catchUp;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.click;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.count;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.dialog;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.idle;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.key;
import static com.solvetia.ai.iplay.activity.VodPlayerActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.livetv.R;
import com.upyun.upplayer.widget.UpVideoView;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IjkVodPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        TvBox.setUp();
    }

    @Test
    public void playsPausesReportsAsksAndOffersThePositionBack() throws Exception {
        HistoryDao.getInstance().deleteDramaHistoryByDramaId(7201);
        Intent intent = catchUp(7201, "pb-ijk").setClass(RuntimeEnvironment.getApplication(), IjkVodPlayerActivity.class);
        ActivityController<IjkVodPlayerActivity> c = Robolectric.buildActivity(IjkVodPlayerActivity.class, intent).setup();
        UpVideoView player = c.get().findViewById(R.id.ijkPlayer);
        TextView speed = c.get().findViewById(R.id.tv_Buffer);
        // The buffer text must be a positive speed with no leading zero, such as "128KB/s";
        // "0KB/s" does not match.
        assertTrue(TvBox.waitFor(() -> player.isPlaying() && speed.getText().toString().matches("[1-9]\\d*KB/s"), 5000));
        key(c.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        key(c.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());
        idle(20);

        // Taken before the pick so exactly one more is expected after it.
        int before = count();
        pick(c.get(), 0);
        assertTrue(TvBox.waitFor(() -> count() == before + 1, 5000));

        key(c.get(), KeyEvent.KEYCODE_BACK);
        // Back opens a confirm dialog: its negative button keeps the activity, and its positive
        // button finishes it.
        click(dialog(), R.id.confirm_negative);
        assertFalse(c.get().isFinishing());
        key(c.get(), KeyEvent.KEYCODE_BACK);
        click(dialog(), R.id.confirm_positive);
        assertTrue(c.get().isFinishing());
        // Read before destroy; the reopened player is compared in whole seconds, so 61900 ms and
        // 61200 ms both give 61.
        int played = player.getCurrentPosition();
        c.pause().stop().destroy();

        // Same intent and drama id, so the history saved on close is found.
        c = Robolectric.buildActivity(IjkVodPlayerActivity.class, intent).setup();
        assertTrue(TvBox.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // Accepts the offer to resume; the looper is then run so playback can begin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpVideoView again = c.get().findViewById(R.id.ijkPlayer);
        assertTrue(again.isPlaying());
        assertEquals(played / 1000, again.getCurrentPosition() / 1000);
    }

    @Test
    public void aReturnPlaysOnceAndClosingEndsTheEngineThread() {
        HistoryDao.getInstance().deleteDramaHistoryByDramaId(7202);
        // Threads alive before the test, so only a thread started during it counts below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = catchUp(7202, "pb-ijk2").setClass(RuntimeEnvironment.getApplication(), IjkVodPlayerActivity.class);
        ActivityController<IjkVodPlayerActivity> c = Robolectric.buildActivity(IjkVodPlayerActivity.class, intent).setup();
        UpVideoView player = c.get().findViewById(R.id.ijkPlayer);
        assertTrue(TvBox.waitFor(player::isPlaying, 5000));
        // Leaving saves the position, so each play on the return asks whether to resume.
        c.pause().stop();
        // Counted before the return: resuming must add exactly one dialog, and one more second of
        // running must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        c.restart().resume();
        assertTrue(TvBox.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 5000));
        TvBox.run(1000);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        c.pause().stop().destroy();
        // Waits up to 5 s, since the thread need not be gone when destroy() returns.
        assertTrue(TvBox.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().equals("ForceTV_Handler")), 5000));
    }
}

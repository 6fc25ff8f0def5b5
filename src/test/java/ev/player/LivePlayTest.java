/*
 * Tests what the live screen plays: the address given to the system video view on start, on
 * zapping up and down, on typing a number, after TV bus core stop reports, and after a source or
 * decoder is chosen. tvBus stands in for the core's reports by posting a TVBusEvent on EventBus's
 * default bus, then running the main looper once. The NEWS24 schedule and the two local address
 * prefixes are shared with the other test classes. Restarts through LiveTestBase check what a new
 * launch remembers: the last channel and the chosen decoder.
 */
package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.VideoView;

import com.iplay.cell.TvBox;
import com.solvetia.ai.livetv.R;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.model.TVBusEvent;
import ev.player.util.Configs;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Playing, zapping, sources, decoders, TV bus errors and leaving (All channels: 1 Arena Live, 2 City Sports, … 6 News 24, 7 Nature HD, 8 World Report; 4 is locked). */
public class LivePlayTest extends LiveTestBase {
    /**
     * Lines use the "HH:mm title" form that nowNext parses; they must stay in time order, because
     * nowNext takes the last entry that has started.
     */
    static final String[] NEWS24 = {"00:00 Night News", "06:00 Morning Report", "12:00 Midday News", "18:00 Evening News"};
    /**
     * Prefixes of the two local engine addresses that the expected play addresses are built on.
     */
    static final String TVBUS = "http://127.0.0.1:8902/hls/", FORCETV = "http://127.0.0.1:9906/";

    /** A TV bus core report, as MyApplication posts it. */
    static void tvBus(String event, String result) {
        EventBus.getDefault().post(new TVBusEvent(event, result));
        // Runs whatever the report queued on the main looper, so the next assertion sees its
        // effect.
        idle(0);
    }

    @Test
    public void savedOrDefaultChannelPlaysOnItsEngineWithTheInfoBar() {
        // Computed before start so any wait past a programme's first minute happens before the
        // screen reads its guide.
        String[] news = nowNext(NEWS24);
        start();
        // With no saved channel, Arena Live plays from its TV bus address.
        waitPlaying(TVBUS + "arena202.m3u8");
        // Category 2 (All channels), position 4 (News 24) is saved; this is read only after the
        // restart.
        save(2, 4);
        restart();
        waitPlaying("http://" + S + "/live/101.m3u8");
        waitFor("now from the EPG", () -> news[0].equals(text(R.id.epg_dtitle)), 5000);
        assertTrue(shown(R.id.channel_state));
        // The info bar shows the channel's number from the list, 6, and not its position.
        assertEquals("6", text(R.id.channel_order));
        assertEquals("News 24", text(R.id.channel_name));
        assertEquals(news[1], text(R.id.epg_ntitle));
        // Category 4 (Sports), position 1 plays from the FORCETV prefix.
        save(4, 1); // Sports: City Sports
        restart();
        waitPlaying(FORCETV + "ch201");
    }

    @Test
    public void upDownZapWithWrapAndDigitsTuneByNumber() {
        String[] world = nowNext("00:00 World Tonight", "09:00 Business Day", "15:00 Global Talk", "21:00 World Tonight");
        String[] arena = nowNext("00:00 Fight Night", "12:00 Tennis Open", "18:00 Basketball");
        start();
        // DOWN from the first channel wraps to the last, 8 World Report.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World Report", text(R.id.channel_name));
        waitPlaying(TVBUS + "world102.m3u8");
        waitFor("its EPG", () -> world[0].equals(text(R.id.epg_dtitle)), 5000);
        // UP from the last channel wraps back to channel 1.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1", text(R.id.channel_order));
        waitPlaying(TVBUS + "arena202.m3u8");
        waitFor("its EPG", () -> arena[0].equals(text(R.id.epg_dtitle)), 5000);
        assertEquals(arena[1], text(R.id.epg_ntitle));

        key(KeyEvent.KEYCODE_2);
        long typed = System.currentTimeMillis();
        // The typed digit shows at once, but the channel changes only after a pause; the check
        // below requires at least 2.9 s.
        assertEquals("2", text(R.id.number_swich));
        waitPlaying(FORCETV + "ch201");
        assertTrue(System.currentTimeMillis() - typed >= 2900);
        assertEquals("City Sports", text(R.id.channel_name));
        // No channel 4 is listed, so the not-found text shows and City Sports keeps playing.
        key(KeyEvent.KEYCODE_4); // Late Night Cinema: locked, so not in All channels
        String notFound = activity.getString(R.string.no_channel);
        waitFor("not found", () -> notFound.equals(text(R.id.no_channel)), 5000);
        long shownAt = System.currentTimeMillis();
        waitFor("not-found text goes", () -> text(R.id.no_channel).isEmpty(), 4000);
        // The not-found text must stay at least 1.8 s and clear within the 4 s wait.
        assertTrue(System.currentTimeMillis() - shownAt >= 1800);
        assertEquals(FORCETV + "ch201", playing());

        restart();
        // A channel tuned by number is kept as the last one, like one chosen from the list.
        waitPlaying(FORCETV + "ch201");
    }

    @Test
    public void forceTvChannelPlaysAgainWhenTheScreenComesBack() {
        save(4, 1); // Sports: City Sports
        start();
        waitPlaying(FORCETV + "ch201");
        // The screen goes through stop and restart, then time passes before resume, so playback
        // must start again on resume.
        live.pause().stop().restart();
        TvBox.run(300); // started, not yet in front
        live.resume();
        waitFor("plays again", ((VideoView) view(R.id.video_view))::isPlaying, 5000);
    }

    @Test
    public void sourcesChosenByHandOrSwitchedOnceThroughWhenFailingOrStalled() throws Exception {
        save(4, 0); // Sports: 1 Arena Live tvbus#http, 2 City Sports p2p#tvbus
        start();
        waitPlaying(TVBUS + "arena202.m3u8");
        // Code -101 makes Arena Live move from its first source to its second, the http one on the
        // server.
        tvBus("onStop", "{\"errno\":-101}");
        waitPlaying("http://" + S + "/live/202.m3u8");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying(FORCETV + "ch201");
        // The engine's stop command leaves the stream running at zero speed, with no error report.
        new URL(FORCETV + "cmd.xml?cmd=stop_all_chan").openStream().close(); // the engine now delivers 0 kB/s
        long stalled = System.currentTimeMillis();
        waitFor("next source after 15 s at 0 kB/s", () -> (TVBUS + "sports201.m3u8").equals(playing()), 25000);
        // The switch to the second source must not come before about 14 s without data.
        assertTrue(System.currentTimeMillis() - stalled >= 14000);
        // The stalled channel is already on its last source, so this failure does not move it
        // again.
        tvBus("onStop", "{\"errno\":-101}"); // the last source fails too: no further switch
        TvBox.run(500);
        assertEquals(TVBUS + "sports201.m3u8", playing());

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView sources = dialog().findViewById(R.id.dialog_list);
        // RIGHT opens a dialog that lists both of City Sports' sources; choosing position 0
        // returns to the first.
        assertEquals(2, sources.getCount());
        click(sources, 0);
        waitPlaying(FORCETV + "ch201");
    }

    @Test
    public void menuChoosesTheOtherDecoderWhichIsRemembered() {
        start();
        waitPlaying(TVBUS + "arena202.m3u8");
        key(KeyEvent.KEYCODE_MENU);
        ListView decoders = dialog().findViewById(R.id.dialog_list);
        // Position 0 is checked when the dialog opens, and the system view is playing at that
        // point.
        assertEquals(0, decoders.getCheckedItemPosition());
        click(decoders, 1);
        UpVideoView ijk = view(R.id.uvv_vido);
        waitFor("ijk plays", ijk::isPlaying, 3000);
        assertFalse(shown(R.id.video_view));
        // After the other decoder is chosen, the system view is hidden and no longer plays.
        assertFalse(((VideoView) view(R.id.video_view)).isPlaying());
        restart();
        UpVideoView again = view(R.id.uvv_vido);
        // The choice is stored, so after a restart the other decoder plays at once.
        waitFor("ijk plays after a restart", again::isPlaying, 5000);
        assertFalse(shown(R.id.video_view));
    }

    @Test
    public void tvBusInitErrorsToastAndBackTwiceEndsTheApp() {
        start();
        // A non-zero tvcore gives error 12; with tvcore 0, auth -203 gives 13 and auth -204 gives
        // 14.
        tvBus("onInited", "{\"tvcore\":1}");
        assertEquals(Configs.ERRORCODE.ERRORCODE_12, toast());
        tvBus("onInited", "{\"tvcore\":0,\"auth\":-203}");
        assertEquals(Configs.ERRORCODE.ERRORCODE_13, toast());
        tvBus("onInited", "{\"tvcore\":0,\"auth\":-204}");
        assertEquals(Configs.ERRORCODE.ERRORCODE_14, toast());

        String notice = activity.getString(R.string.back_txt);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(notice, toast());
        // Three seconds between presses is too long, so the next press counts as a first press
        // again.
        idle(3000); // the second press comes too late
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        key(KeyEvent.KEYCODE_BACK);
        // The third press follows the second at once, so the process is killed and the activity
        // finishes.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }
}

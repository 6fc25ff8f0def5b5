/*
 * Tests rules that the live screen's behaviour depends on: how a channel's "#"-separated source
 * string is split, which TV bus stop codes change the source, how empty passwords and locked
 * categories treat the remembered channel, and how getPastDate counts days from today. The middle
 * tests run the screen through LiveTestBase and reuse LivePlayTest's tvBus and address prefixes.
 * The first and last call the model and the static method directly.
 */
package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the live screen's jobs rest on: sources, stop codes, passwords and guide days. */
public class LiveRulesTest extends LiveTestBase {

    @Test
    public void sourceStringSplitsOnHashKeepingOrderAndSkippingEmptyParts() {
        LiveChannelInfo channel = new LiveChannelInfo();
        // Leading, trailing and doubled "#" give no empty items, and the three paths keep their
        // order.
        channel.setUrl("#tvbus://a1##http://h/1.m3u8#p2p://s:1/ch1#");
        List<String> paths = new ArrayList<>();
        for (ChannelUrlItem item : channel.getUrl()) paths.add(item.getPath());
        assertEquals(Arrays.asList("tvbus://a1", "http://h/1.m3u8", "p2p://s:1/ch1"), paths);
        // getStringUrl returns the text exactly as it was set, separators included.
        assertEquals("#tvbus://a1##http://h/1.m3u8#p2p://s:1/ch1#", channel.getStringUrl());
        channel.setUrl(null);
        // A null string gives an empty list rather than null.
        assertTrue(channel.getUrl().isEmpty());
    }

    @Test
    public void tvBusStopCodesDecideWhetherTheSourceChanges() {
        save(4, 0); // Sports: Arena Live, tvbus#http
        start();
        String tvbus = LivePlayTest.TVBUS + "arena202.m3u8";
        waitPlaying(tvbus);
        // Codes -210 and -208, zero and a missing errno all keep the current source; each code is
        // the failure message.
        for (String kept : new String[] {"{\"errno\":-210}", "{\"errno\":-208}", "{\"errno\":0}", "{}"}) {
            LivePlayTest.tvBus("onStop", kept);
            assertEquals(kept, tvbus, playing());
        }
        LivePlayTest.tvBus("onStop", "{\"errno\":-104}"); // next source now, the channel anew 4 s later
        assertEquals("http://" + S + "/live/202.m3u8", playing());
        idle(4000);
        // Four seconds after the switch, the channel starts again from its first, TV bus source.
        waitPlaying(tvbus);

        save(2, 6); // World Report has one source only
        restart();
        waitPlaying(LivePlayTest.TVBUS + "world102.m3u8");
        LivePlayTest.tvBus("onStop", "{\"errno\":-101}");
        // With only one source, a failing code cannot move anywhere, so the same address stays.
        assertEquals(LivePlayTest.TVBUS + "world102.m3u8", playing());
    }

    @Test
    public void emptyPasswordMeansOpenAndLockedChannelsAreNeverKeptAsTheLast() {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        ListView left = view(R.id.lv_leftmenu), right = view(R.id.lv_rightprogram);
        click(left, 5); // Family, password ""
        // Family's password is empty, so no prompt opens and its three channels list at once.
        assertNull(dialog());
        assertEquals(3, right.getCount());
        click(left, 6);
        ((EditText) dialog().findViewById(R.id.pwd_input)).setText("8888");
        dialog().findViewById(R.id.pwd_ok).performClick();
        idle(0);
        click(right, 0);
        waitPlaying("http://" + S + "/live/401.m3u8");
        // Playing a locked channel stores no category, so a later start does not return to it.
        assertTrue(TextUtils.isEmpty(new SharedPreferencesUtils(app).GetData("channel_classifyid")));
        key(KeyEvent.KEYCODE_ENTER);
        click(left, 6); // the category playing is not asked again
        assertNull(dialog());
        assertEquals(1, right.getCount());

        save(6, 0); // even if kept, a locked category is not restored
        restart();
        // A saved locked category is ignored, and the default channel plays.
        waitPlaying(LivePlayTest.TVBUS + "arena202.m3u8");
    }

    @Test
    public void guideDaysCountFromToday() {
        // The first argument counts days back from today, and a negative value counts forward.
        // Formats 0 and 2 give yyyyMMdd and format 1 the two-digit day.
        assertEquals(LiveListTest.day(-1, "yyyyMMdd"), LiveActivity.getPastDate(1, 0));
        assertEquals(LiveListTest.day(-6, "dd"), LiveActivity.getPastDate(6, 1));
        assertEquals(LiveListTest.day(5, "dd"), LiveActivity.getPastDate(-5, 1));
        assertEquals(LiveListTest.day(0, "yyyyMMdd"), LiveActivity.getPastDate(0, 2));
    }
}

/*
 * Robolectric tests that drive the live screen's channel list with remote-control keys and
 * touches, then read back what its lists show. rows and texts flatten each list row into one
 * string by walking its child views, and turn the favourite icon into a trailing star, so
 * assertions compare plain string lists. Each test signs in and opens the screen with start(),
 * opens the list with ENTER, then clicks categories, types into the password dialog, long-presses
 * rows or moves on to the guide and search. Order matters because key() goes to whichever dialog
 * is on top, and lists must be laid out before their children can be clicked.
 */
package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aitak.model.VideoInfo;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.LeftMenuAdapter;
import ev.player.adapter.RightEpgDateAdapter;
import ev.player.dialog.NewPwdDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The channel list, locked categories, favourites, the programme guide, catch-up and search. */
public class LiveListTest extends LiveTestBase {

    /** Each row of a list as its texts joined by a space; "*" ends a starred channel row. */
    static List<String> rows(AbsListView list) {
        // getView(i, null, list) builds a fresh row for every adapter position, so rows scrolled
        // out of sight are read too. A row with number "6", name "News 24" and a shown favourite
        // gives " 6 News 24 *", trimmed to "6 News 24 *".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(texts(list.getAdapter().getView(i, null, list)).trim());
        return out;
    }

    static String texts(View v) {
        // The favourite icon is checked by id before anything else, so its visibility yields " *"
        // or nothing. Rows without a star therefore end with the channel name.
        if (v.getId() == R.id.iv_favorite) return v.getVisibility() == View.VISIBLE ? " *" : "";
        // Every text view adds its text after one space. An empty number text adds only a space,
        // which trim later removes; that is why the playing channel reads just "News 24".
        if (v instanceof TextView) return " " + ((TextView) v).getText();
        String s = "";
        // Other groups join their children's texts in child order; views that are neither a group
        // nor a text view add "".
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    List<String> channels() {
        // The right-hand column of the list holds the channels of the chosen category.
        return rows(view(R.id.lv_rightprogram));
    }

    void password(String text) {
        // The top dialog must be the password prompt, so a missing prompt fails here rather than
        // at a later assertion.
        Dialog d = dialog();
        assertTrue(d instanceof NewPwdDialog);
        ((EditText) d.findViewById(R.id.pwd_input)).setText(text);
        d.findViewById(R.id.pwd_ok).performClick();
        // Runs the work the OK click queued, so the list already reflects the password when this
        // returns.
        idle(0);
    }

    void longPress(int pos) {
        ListView list = view(R.id.lv_rightprogram);
        // The short idle lets the list lay out, since getChildAt only has children for rows on
        // screen.
        idle(20);
        // Children are indexed from the first visible row. With the first visible position at 0,
        // pos 1 is child 1.
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        idle(0);
    }

    static String day(int plus, String pattern) {
        // An offset from today on the default clock; day(-1, "yyyyMMdd") is yesterday as eight
        // digits.
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void enterOrTouchOpensTheListWhereAChannelIsChosen() {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(shown(R.id.linear_list));
        ListView left = view(R.id.lv_leftmenu);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < left.getCount(); i++) categories.add(((LiveCateInfo) left.getAdapter().getItem(i)).getClassify());
        // Eight left-menu entries, in this order, come from the back end's categories plus the
        // fixed ones.
        assertEquals(Arrays.asList("Favorites", "Catch-up TV", "All channels", "News", "Sports", "Family", "Premium", "About us"), categories);
        // The list opens on All channels, position 2 of the left menu.
        assertEquals(2, ((LeftMenuAdapter) left.getAdapter()).getmSelected());
        assertEquals(Arrays.asList("Arena Live", "2 City Sports", "3 Kids Club", "5 Movie One", "6 News 24", "7 Nature HD", "8 World Report"),
                channels()); // the playing one has no number, the locked 4 is not listed
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(R.id.linear_list));

        View screen = activity.getWindow().getDecorView();
        // A touch-down near the right edge at half height opens the list just as ENTER does.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() - 5, screen.getHeight() / 2, 0));
        idle(0);
        assertTrue(shown(R.id.linear_list));
        // The list hides itself. The wait allows up to 65 s, and the elapsed check requires at
        // least 59 s, so hiding much earlier than a minute also fails.
        long opened = System.currentTimeMillis();
        waitFor("hidden after 60 s", () -> !shown(R.id.linear_list), 65000);
        assertTrue(System.currentTimeMillis() - opened >= 59000);

        key(KeyEvent.KEYCODE_ENTER);
        // Row 6 of the list asserted above is "8 World Report"; choosing it closes the list and
        // plays that channel's address.
        click(view(R.id.lv_rightprogram), 6);
        assertFalse(shown(R.id.linear_list));
        waitPlaying("http://127.0.0.1:8902/hls/world102.m3u8");
    }

    @Test
    public void lockedCategoryShowsItsChannelsOnlyAfterItsPassword() {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        ListView left = view(R.id.lv_leftmenu);
        // Both a wrong code and an empty one leave Premium empty. Premium is clicked again each
        // round because each prompt is used up by one attempt.
        for (String wrong : new String[] {"1234", ""}) {
            click(left, 6); // Premium
            assertEquals(0, channels().size());
            password(wrong);
            assertEquals(0, channels().size());
        }
        click(left, 6);
        // The right code shows only the locked channel 4, which All channels leaves out.
        password("8888");
        assertEquals(Arrays.asList("4 Late Night Cinema"), channels());
    }

    @Test
    public void menuOrLongPressStarsChannelsAndFavouritesFollowAcrossRestarts() {
        // Category 3 (News), channel 0 (News 24) becomes the one played on start.
        save(3, 0); // News
        start();
        key(KeyEvent.KEYCODE_ENTER);
        // MENU on the highlighted channel stars it. News 24 is playing, so it shows no number.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList("News 24 *", "7 Nature HD", "8 World Report"), channels());
        longPress(1);
        assertEquals(Arrays.asList("News 24 *", "7 Nature HD *", "8 World Report"), channels());
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // back from the categories to the channels
        // A second MENU on News 24 removes its star, so MENU toggles rather than only adds.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList("News 24", "7 Nature HD *", "8 World Report"), channels());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        click(view(R.id.lv_leftmenu), 6);
        password("8888");
        // A long press on the locked channel leaves its row without a star.
        longPress(0);
        assertEquals(Arrays.asList("4 Late Night Cinema"), channels());

        restart();
        key(KeyEvent.KEYCODE_ENTER);
        // After the restart, Favorites (position 0) holds only Nature HD, so both the star and the
        // removal were kept.
        click(view(R.id.lv_leftmenu), 0);
        assertEquals(Arrays.asList("7 Nature HD *"), channels());
    }

    @Test
    public void rightOnTheListOpensTheGuideOfTheHighlightedChannel() {
        // Taken before start so the wait past a programme's first minute cannot fall between the
        // screen's check and this one.
        String[] news = nowNext(LivePlayTest.NEWS24);
        start();
        key(KeyEvent.KEYCODE_ENTER);
        ListView dates = view(R.id.lv_epgdate), guide = view(R.id.lv_epgmenu);
        // Position 4 of All channels is "6 News 24".
        select(view(R.id.lv_rightprogram), 4); // News 24
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        List<String> days = new ArrayList<>();
        // Twelve days run from six back to five ahead, formatted as two-digit days of the month.
        for (int i = -6; i <= 5; i++) days.add(day(i, "dd"));
        assertEquals(days, rows(dates));
        // Position 6 is the i = 0 entry, so today is selected.
        assertEquals(6, ((RightEpgDateAdapter) dates.getAdapter()).getmSelected());
        // The guide loads after the key press, so the test waits for News 24's four programmes.
        waitFor("the day's programmes", () -> shown(R.id.lv_epgmenu) && guide.getCount() == 4, 5000);
        // Rows read "start--end" in HH:mm:ss, then two spaces and the title.
        assertEquals("06:00:00--12:00:00  Morning Report", rows(guide).get(1));
        for (int i = 0; i < 4; i++) {
            int colour = ((TextView) guide.getAdapter().getView(i, null, guide)).getCurrentTextColor();
            // Only the row airing now is yellow. "06:00 Morning Report" ends with "Morning
            // Report", so it is yellow exactly when that is news[0].
            assertEquals(LivePlayTest.NEWS24[i].endsWith(news[0]), colour == Color.YELLOW);
        }
        select(guide, 1);
        // Moving the selection from row 1 to row 2 shows the popup with the description of Midday
        // News.
        select(guide, 2);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("The news at noon.", ((TextView) pop.getContentView().findViewById(R.id.tv_epg_desc)).getText().toString());

        guideOf(1, 0); // catch-up channels: past days only
        // In the catch-up category the days drop from 12 to 7.
        assertEquals(7, dates.getCount());
        guideOf(5, 0); // Family: Kids Club has no guide
        // A channel without a guide shows the txt_epg2 text in place of the programme list.
        assertTrue(shown(R.id.txt_epg2));
        assertFalse(shown(R.id.lv_epgmenu));
    }

    /** From the guide: back to the categories, into one, to a channel of it, and RIGHT to its guide. */
    void guideOf(int category, int channel) {
        ListView right = view(R.id.lv_rightprogram);
        view(R.id.lv_epgdate).requestFocus(); // LEFT, LEFT move the focus from the guide over the days
        right.requestFocus();                 // to the channels
        // From the channels, LEFT moves the focus to the categories.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        click(view(R.id.lv_leftmenu), category);
        // RIGHT goes from the categories back to the channels, and the next RIGHT opens the
        // highlighted channel's guide.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        select(right, channel);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    @Test
    public void finishedProgrammeOfACatchUpChannelOpensTheVodPlayer() {
        start();
        key(KeyEvent.KEYCODE_ENTER);
        // Position 1 of the left menu is Catch-up TV.
        click(view(R.id.lv_leftmenu), 1);
        select(view(R.id.lv_rightprogram), channels().indexOf("News 24"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView dates = view(R.id.lv_epgdate), guide = view(R.id.lv_epgmenu);
        waitFor("today's programmes", () -> shown(R.id.lv_epgmenu) && guide.getCount() == 4, 5000);
        click(guide, 3); // 18:00 to midnight is never over today
        waitFor("not recorded", () -> "The Playback has not been recorded yet.".equals(toast()), 3000);
        // A programme that is not yet recorded shows only a toast and starts no player.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // In the seven-day catch-up list, position 5 is yesterday.
        click(dates, 5);
        // Waits until the guide list shows and txt_epg1 is hidden before clicking a row.
        waitFor("yesterday's programmes", () -> shown(R.id.lv_epgmenu) && !shown(R.id.txt_epg1), 5000);
        click(guide, 0);
        waitFor("a player starts", () -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent vod = shadowOf(app).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), vod.getComponent().getClassName());
        VideoInfo video = vod.getParcelableExtra("videoInfo");
        // The catch-up address joins the server, "pb11-", yesterday as yyyyMMdd, and "-0000".
        assertEquals("p2p://" + S + "/pb11-" + day(-1, "yyyyMMdd") + "-0000", video.getP2purl());
    }

    @Test
    public void leftOpensSearchWhoseKeyPadFindsAndPlaysChannels() {
        start();
        // LEFT on the playing screen opens the search dialog with its on-screen keys.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        Dialog search = dialog();
        GridView found = search.findViewById(R.id.search_result);
        press(search, "N");
        press(search, "A");
        // After "N" and "A", both channels are found, with their numbers shown as three digits.
        assertEquals(Arrays.asList("001 Arena Live", "007 Nature HD"), rows(found));
        press(search, "Z");
        assertEquals(0, found.getCount());
        // DEL removes the "Z", so the two results from "NA" come back and position 1 is Nature HD.
        press(search, "DEL");
        click(found, 1);
        waitPlaying("http://127.0.0.1:9906/ch103");
    }

    static void press(Dialog d, String label) {
        ArrayList<View> keys = new ArrayList<>();
        // findViewsWithText matches labels that contain the text and ignores case. A search for
        // "N" can also reach result rows such as "007 Nature HD".
        d.getWindow().getDecorView().findViewsWithText(keys, label, View.FIND_VIEWS_WITH_TEXT);
        // Only a view whose whole text equals the label is clicked, so result rows and longer key
        // labels are skipped; every match is cast to TextView.
        for (View k : keys) if (((TextView) k).getText().toString().equals(label)) k.performClick();
        idle(0);
    }
}

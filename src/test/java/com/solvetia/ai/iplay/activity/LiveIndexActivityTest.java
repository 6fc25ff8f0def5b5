/*
 * Tests LiveIndexActivity after a sign-in made straight through AIApi. It checks the category list
 * and channel map the activity fills in MyApplication, favourites read back from saved state, the
 * text shown for error codes, and back ending the session and the process. Each test signs in with
 * an account of the back end at GOOD, opens the activity, then reads static fields of
 * MyApplication and FavoriteChannelUtils.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.aitak.jni.AIApi;
import com.aitak.jni.AIConfig;
import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.livetv.R;

import ev.player.LiveActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LiveIndexActivityTest extends AppStartTest {

    /** What MainActivity leaves behind: a fresh session of the account, the lists emptied. */
    private AIApi signIn(String name, String pwd) {
        MyApplication.getInstance().initData();
        AIApi api = MyApplication.getInstance().getApi();
        // init must answer 0 before any account can sign in.
        assertEquals(0, api.init("{}", "18907", true));
        // A null name skips sign-in, leaving a session with no account.
        if (name != null) assertEquals(0, api.getReLogin(name, pwd).getRet_code());
        return api;
    }

    private LiveIndexActivity load() {
        // Opened with FLAG_ACTIVITY_NEW_TASK set on the intent.
        return open(LiveIndexActivity.class, new Intent(app, LiveIndexActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static List<Object> ids() {
        List<Object> ids = new ArrayList<>();
        // Category ids in list order, so a test that compares them checks order too.
        for (LiveCateInfo c : MyApplication.classifyList) ids.add(c.getCateid());
        return ids;
    }

    private static List<String> names(int cateId) {
        List<String> names = new ArrayList<>();
        // The category must be in the map, or the loop throws on null.
        for (LiveChannelInfo c : MyApplication.tvListProMap.get(cateId)) names.add(c.getDname());
        return names;
    }

    @Test
    public void channelListIsBuiltThenLiveOpens() {
        signIn("alice", "alice2024");
        load();
        assertEquals(LiveActivity.class.getName(), waitForStart().getComponent().getClassName());
        // Compared as a list: 1001 and 1002 must come before 5, the category that ALL_CLASSIFY_ID
        // names.
        assertEquals(Arrays.asList(1001, 1002, 5, 1, 2, 3, 4, 1003), ids());
        assertEquals("About us", MyApplication.classifyList.get(7).getClassify());
        assertEquals(5, MyApplication.ALL_CLASSIFY_ID);
        // Channels of category 5 must come sorted by name; those of 1002 are compared as a set, so
        // their order is free.
        assertEquals(Arrays.asList("Arena Live", "City Sports", "Kids Club", "Movie One", "News 24", "Nature HD", "World Report"), names(5));
        assertEquals(new HashSet<>(Arrays.asList("News 24", "Nature HD", "City Sports")), new HashSet<>(names(1002)));
        assertTrue(MyApplication.tvListProMap.get(1001).isEmpty());
        String premiumSeq = MyApplication.tvListProMap.get(4).get(0).getSeq();
        // Exactly one channel password is kept, keyed by the seq of the first channel of category
        // 4.
        assertEquals(Collections.singletonMap(premiumSeq, "8888"), MyApplication.channelPassWord);
    }

    @Test
    public void favouritesKeptAcrossRestartAndPhonesHaveNoCatchUp() {
        LiveChannelInfo nature = new LiveChannelInfo();
        nature.setDname("Nature HD");
        FavoriteChannelUtils.cleanFavoriteChannelHistory();
        FavoriteChannelUtils.addFavoriteChannel(nature);
        // The set is emptied and reloaded from storage, so the favourite found later must come
        // from what was saved, not from memory.
        FavoriteChannelUtils.favoriteSet = new HashSet<>();
        FavoriteChannelUtils.load(app);
        // A GSM phone: the expected ids then lack 1002, which the box without telephony shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        signIn("alice", "alice2024");
        load();
        assertEquals(LiveActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(Arrays.asList("Nature HD"), names(1001));
        assertEquals(Arrays.asList(1001, 5, 1, 2, 3, 4, 1003), ids());
        assertEquals(5, MyApplication.ALL_CLASSIFY_ID);
    }

    @Test
    public void loginCodeOpensLoginDialogAndEmptyListShows303() {
        signIn(null, null);
        LiveIndexActivity a = load();
        waitForLoginDialog();
        // With no account, the text for code 105 is shown along with the login dialog.
        assertEquals(AIConfig.getErrorCodeDes(a, 105), text(a, R.id.text_info));

        signIn("empty", "0000");
        LiveIndexActivity b = load();
        String none = AIConfig.getErrorCodeDes(b, 303);
        // The "empty" account ends on the text for 303; 300 ms later nothing has started and the
        // loader is still open.
        assertTrue(TvBox.waitFor(() -> text(b, R.id.text_info).equals(none), 15000));
        TvBox.run(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(b.isFinishing());
    }

    @Test
    public void backOnLoaderQuitsSessionAndEndsProcess() {
        AIApi api = signIn("alice", "alice2024");
        LiveIndexActivity a = load();
        a.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(a.isFinishing());
        // The session no longer answers: a list request afterwards contains "105".
        assertTrue(api.getLiveTvList(1).contains("105"));
    }
}

package com.velnero.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.dravano.player.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerVideoActivityTest {

    private static JSONArray reports() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18907/advice").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void playsItsAddressAndMenuPickOkReportsWithItsExtras() throws Exception {
        // Done inside the test because this class has no Before hook.
        TvBox.setUp();
        // The extras LiveActivity.startEPGPlay gives it (vodPlayerType 20).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayerVideoActivity.class)
                .putExtra("id", "7301").putExtra("type", "5").putExtra("num", "1").putExtra("collect", 0)
                .putExtra("movietype", 5).putExtra("video_url", "p2p://127.0.0.1:18907/pb-vpva")
                .putExtra("name", "Night News").putExtra("sub", "").putExtra("season", 1).putExtra("episode", 1)
                .putExtra("adviceUrl", CommonConstant.URL.adviceUrl).putExtra("mac", "02:00:00:00:73:01")
                .putExtra("appname", "iPlay").putExtra("version", "7").putExtra("programId", 7301)
                .putExtra("boxModel", Build.MODEL);
        VodPlayerVideoActivity a = Robolectric.buildActivity(VodPlayerVideoActivity.class, intent).setup().get();
        VideoView video = a.findViewById(R.id.vod_video_view);
        assertTrue(TvBox.waitFor(() -> "http://127.0.0.1:9906/pb-vpva".equals(shadowOf(video).getVideoPath()), 5000));
        assertTrue(video.isPlaying());

        int before = reports().length();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Idling lets the MENU handler build and show the chooser before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 2 is selected before OK; the report below carries exceptionId 3 for it.
        chooser.getListView().performItemClick(null, 2, 2);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed fetch counts as not yet, so polling continues up to 5 seconds.
        assertTrue(TvBox.waitFor(() -> {
            try {
                return reports().length() == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        JSONObject sent = reports().getJSONObject(before);
        assertEquals("3", sent.getString("exceptionId"));
        // Compared as the string 7301 although the intent carries both an id string and an int
        // programId extra.
        assertEquals("7301", sent.getString("programId"));
        assertEquals("5", sent.getString("programType"));
        assertEquals("Night News", sent.getString("programName"));
        assertEquals("1", sent.getString("episode"));
        assertEquals("iPlay", sent.getString("appName"));
        assertEquals("7", sent.getString("appVersion"));
        assertEquals("02:00:00:00:73:01", sent.getString("mac"));
    }
}

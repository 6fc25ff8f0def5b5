/*
 * Checks MiragePlayer's start-up. On a box it marks the ForceTV engine as started and launches
 * VodPlayerVideoActivity with a fixed video_url, sub and name. That video_url is not the videourl
 * extra passed in. On a phone nothing is launched.
 */
package com.dravano.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.iplay.cell.TvBox;
import com.solvetia.ai.iplay.MyApplication;
import com.velnero.play.VodPlayerVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiragePlayerTest {

    @Test
    public void startsTheModulePlayerWithItsFixedStreamOnlyWhenTheEngineLoads() throws Exception {
        Application app = TvBox.setUp();
        Robolectric.buildActivity(MiragePlayer.class, new Intent().putExtra("videourl", "p2p://x/y")).setup();
        // Idling the main looper runs the posted work, so the started activity is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // tload sets this flag the first time it starts the engine.
        assertTrue(MyApplication.getInstance().isInitForceTv());
        // getNextStartedActivity also removes the entry, so the later null check sees only starts
        // made by the second run.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VodPlayerVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2p://media.sample.example:7001/598de8820001d6fb0676127a783e0cd3", next.getStringExtra("video_url"));
        assertEquals("http://media.sample.example/vod/subtitle/acao/aliados.srt", next.getStringExtra("sub"));
        assertEquals("vod", next.getStringExtra("name"));

        // A phone has no engine: tload gives 0 and nothing starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Built without extras; the only other difference from the first run is the GSM phone type
        // set above.
        Robolectric.buildActivity(MiragePlayer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the second run queued no activity start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Runs ForceTV under Robolectric after TvBox.setUp. It checks that getPlayUrl both returns the
 * local play address and switches which channel reports a nonzero download rate, read through
 * getChannelInfoListener.
 */
package com.drarilin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.iplay.cell.TvBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceTVTest {

    /**
     * Parses the reported rate as an integer; a channel with no listener would throw here, so that
     * case is checked with assertNull instead.
     */
    private static int rate(ForceTV tv, String id) {
        return Integer.parseInt(tv.getChannelInfoListener(id).getDownload_flowkbps());
    }

    @Test
    public void playUrlSwitchesTheChannelAndTheParserReadsItsRate() throws Exception {
        TvBox.setUp();
        ForceTV tv = new ForceTV();
        assertEquals("http://127.0.0.1:9906/ftv-a", tv.getPlayUrl("127.0.0.1:18907", "ftv-a"));
        assertTrue(rate(tv, "ftv-a") > 0);
        // A blank id sends nothing, so the playing channel is not stopped.
        assertEquals("", tv.getPlayUrl("127.0.0.1:18907", " "));
        assertTrue(rate(tv, "ftv-a") > 0);
        // Unlike a blank id, a null id throws instead of returning an empty string.
        assertThrows(NullPointerException.class, () -> tv.getPlayUrl("127.0.0.1:18907", null));
        // Switching stops the others.
        tv.getPlayUrl("127.0.0.1:18907", "ftv-b");
        // The earlier channel drops to 0 once another is switched to; stopAllChannels then does
        // the same for the current one.
        assertEquals(0, rate(tv, "ftv-a"));
        ForceTV.stopAllChannels();
        assertEquals(0, rate(tv, "ftv-b"));
        assertNull(tv.getChannelInfoListener("ftv-never-switched"));
    }
}

// Stand-in for ExoPlayer's SimpleExoPlayer: decodes nothing. After prepare it reports BUFFERING, then
// after BUFFERING_MS the tracks and READY (posted on the main looper); the position advances with
// SystemClock.uptimeMillis while playWhenReady and READY, and at DURATION_MS (every stream's length)
// it reports ENDED. Listeners are called on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private static final long BUFFERING_MS = 2000;
    private static final long DURATION_MS = 5 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (getCurrentPosition() >= DURATION_MS) {
                setState(STATE_ENDED);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // the position at the time 'since' (uptime ms)
    private long position;
    private long since;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike ExoPlayer, listeners get no onPlayerStateChanged call when only playWhenReady
     * changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        mark();
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * mediaSource and resetState are ignored, and the stream always lasts DURATION_MS.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            seekTo(0);
        }
        handler.post(() -> setState(STATE_BUFFERING));
        handler.postDelayed(() -> {
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
            }
            setState(STATE_READY);
        }, BUFFERING_MS);
    }

    /**
     * Only moves the position, and no listener is told, unlike ExoPlayer.
     */
    @Override
    public void seekTo(long positionMs) {
        position = positionMs;
        since = SystemClock.uptimeMillis();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY) {
            return position + SystemClock.uptimeMillis() - since;
        }
        return position;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        mark();
        state = STATE_IDLE;
    }

    private void mark() {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        mark();
        state = newState;
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY) {
            handler.postDelayed(endCheck, 1000);
        }
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

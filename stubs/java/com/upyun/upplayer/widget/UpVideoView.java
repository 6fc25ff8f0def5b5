// Stand-in for the UpYun player's UpVideoView: an empty FrameLayout that decodes nothing. After
// setVideoPath and start it reports onPrepared, then MEDIA_INFO_VIDEO_RENDERING_START and plays
// (posted on the main looper); the position advances with SystemClock.uptimeMillis while playing.
// It never reports an error, buffering or completion.
package com.upyun.upplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UpVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public void start() {
            UpVideoView.this.start();
        }

        @Override
        public void reset() {
            stopPlayback();
        }
    };
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private boolean prepared;
    private boolean startWanted;
    private boolean playing;
    // the position at the time 'since' (uptime ms)
    private int position;
    private long since;

    public UpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    // never called: the stand-in has no errors and no end
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
    }

    public void setVideoPath(String path) {
        stopPlayback();
        handler.post(() -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
            if (startWanted) {
                start();
            }
            if (playing && onInfoListener != null) {
                onInfoListener.onInfo(mediaPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    public void start() {
        startWanted = true;
        if (prepared && !playing) {
            since = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startWanted = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int msec) {
        position = msec;
        since = SystemClock.uptimeMillis();
    }

    public int getCurrentPosition() {
        return playing ? (int) (position + SystemClock.uptimeMillis() - since) : position;
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        startWanted = false;
        playing = false;
        position = 0;
    }
}

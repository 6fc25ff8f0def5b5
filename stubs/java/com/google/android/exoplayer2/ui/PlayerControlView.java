// Stand-in for ExoPlayer's PlayerControlView (with the public fastForward()/rewind() the app calls):
// an empty overlay that seeks the player 15 s forward or 5 s back and reports visibility changes.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {
    private static final long FAST_FORWARD_MS = 15000;
    private static final long REWIND_MS = 5000;

    private Player player;
    private VisibilityListener visibilityListener;

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public PlayerControlView(Context context) {
        super(context);
    }

    void setPlayer(Player player) {
        this.player = player;
    }

    void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }

    public void fastForward() {
        if (player != null) {
            player.seekTo(player.getCurrentPosition() + FAST_FORWARD_MS);
        }
    }

    public void rewind() {
        if (player != null) {
            player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
        }
    }
}

// Stand-in for ExoPlayer's PlayerView (with the public getController() the app calls): a FrameLayout
// holding a stand-in subtitle view and control view; it renders no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private final PlayerControlView controller;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new SubtitleView(context);
        addView(subtitleView);
        controller = new PlayerControlView(context);
        controller.setVisibility(GONE);
        addView(controller);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public PlayerControlView getController() {
        return controller;
    }

    public void setPlayer(Player player) {
        controller.setPlayer(player);
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }
}

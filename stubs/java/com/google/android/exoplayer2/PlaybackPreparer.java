// Stand-in for ExoPlayer's PlaybackPreparer interface.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}

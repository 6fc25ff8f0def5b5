// Stand-in for ExoPlayer's AdaptiveTrackSelection (only its Factory is used).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}

// Stand-in for ExoPlayer's TrackSelector base class.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

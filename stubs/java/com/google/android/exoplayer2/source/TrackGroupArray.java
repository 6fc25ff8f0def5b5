// Stand-in for ExoPlayer's TrackGroupArray (the stand-in player reports an empty one).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

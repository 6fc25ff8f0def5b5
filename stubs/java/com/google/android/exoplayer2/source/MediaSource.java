// Stand-in for ExoPlayer's MediaSource: a media source that the stand-in player accepts (it loads nothing).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

// Stand-in for ExoPlayer's CaptionStyleCompat: the subtitle style the app sets (the stand-in shows no subtitles).
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {
    public static final int EDGE_TYPE_NONE = 0;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
            int edgeColor, Typeface typeface) {
    }
}

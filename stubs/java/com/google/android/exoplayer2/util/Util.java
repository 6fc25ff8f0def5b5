// Stand-in for ExoPlayer's Util: the stream type from the extension of the URI's path (or the given one).
package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

public final class Util {
    private Util() {
    }

    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = TextUtils.isEmpty(overrideExtension) ? String.valueOf(uri.getPath()) : "." + overrideExtension;
        name = name.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.contains(".ism/")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}

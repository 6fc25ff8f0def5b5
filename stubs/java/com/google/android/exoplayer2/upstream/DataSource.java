// Stand-in for ExoPlayer's DataSource and its Factory (the stand-in reads no data).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

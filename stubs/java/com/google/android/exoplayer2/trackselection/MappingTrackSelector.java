// Stand-in for ExoPlayer's MappingTrackSelector: its track info reports every track type as playable.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
    private final MappedTrackInfo mappedTrackInfo = new MappedTrackInfo();

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        public int getTypeSupport(int trackType) {
            return RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }
    }
}

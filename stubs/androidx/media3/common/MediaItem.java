/*
 * Stand-in for androidx.media3 (ExoPlayer, not served by the registries): the media item that the
 * ad SDK makes from a URI; with nothing to play it, it keeps none.
 */
package androidx.media3.common;

public final class MediaItem {
    private MediaItem() {
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem();
    }
}

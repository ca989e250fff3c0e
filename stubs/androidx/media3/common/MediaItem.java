/*
 * Stand-in for androidx.media3 (ExoPlayer, not served by the registries): the media item, only
 * the URI that the ad SDK gives it.
 */
package androidx.media3.common;

public final class MediaItem {
    public final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}

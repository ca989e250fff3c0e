package media3;

/** Options of a streaming ad movie: how long playback may buffer before it fails (null: no limit). */
public final class MediaOptions {
    public final Long bufferingTimeoutMs;

    public MediaOptions(Long bufferingTimeoutMs) {
        this.bufferingTimeoutMs = bufferingTimeoutMs;
    }
}

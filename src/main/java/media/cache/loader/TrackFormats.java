/*
 * Extends TrackState with the primary and secondary media formats that DataReadCallback reads once
 * preparation completes; a null secondary format marks content with only one track.
 */
package media.cache.loader;

import android.media.MediaFormat;

import ad.render.Logger;

public final class TrackFormats extends TrackState {
    public MediaFormat primaryFormat;
    public MediaFormat secondaryFormat;

    public TrackFormats(Logger logger) {
        super(logger);
    }

    public final MediaFormat getPrimaryFormat() {
        return primaryFormat;
    }

    public final MediaFormat getSecondaryFormat() {
        return secondaryFormat;
    }
}

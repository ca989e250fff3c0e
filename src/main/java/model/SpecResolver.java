package model;

import source.AdMetadata;
import spec.AdSpec;

/** Picks an ad's spec for the ad format it is shown in. */
public final class SpecResolver {
    private SpecResolver() {}

    /** Null when the ad has no spec for the format. */
    public static AdSpec resolve(AdMetadata metadata, Object format) {
        return metadata == null || metadata.specs == null ? null : metadata.specs.get(format);
    }
}

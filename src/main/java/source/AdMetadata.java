package source;

import java.util.Map;

import media3.MediaOptions;
import spec.AdSpec;

/** How a movie ad plays: its viewability threshold, player options and specs per ad format. */
public final class AdMetadata {
    /** Share of the ad that must be on screen to play; 0 or less plays when any part shows. */
    public double viewThreshold;
    public Object playerOptions;
    public MediaOptions mediaOptions;
    /** The ad spec for each ad format (AdController.adConfig.format). */
    public Map<Object, AdSpec> specs;
}

/*
 * Stand-in for the ad SDK core's end card (com.five_corp.ad, not part of this project): the view
 * shown over the ad after the movie, with an empty content container.
 */
package com.five_corp.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import source.SourceInfo;

public class AdEndCard extends FrameLayout {
    public final Activity activity;
    public final OrientationConfig orientationConfig;
    public final FrameLayout contentContainer;

    public AdEndCard(Activity activity, Object viewConfig, SourceInfo sourceInfo, AdController adController,
                     OrientationConfig orientationConfig, Object listener, AdOverlay overlay, Object errorHandler) {
        super(activity);
        this.activity = activity;
        this.orientationConfig = orientationConfig;
        this.contentContainer = new FrameLayout(activity);
        addView(contentContainer);
    }

    public static final class OrientationConfig {
        public final int orientation;

        public OrientationConfig(int orientation) {
            this.orientation = orientation;
        }
    }
}

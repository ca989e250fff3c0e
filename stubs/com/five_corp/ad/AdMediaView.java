/*
 * Stand-in for the ad SDK core's media view (com.five_corp.ad, not part of this project): the view
 * an app places, holding the ad view and showing its progress.
 */
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

import ad.render.AdViewBase;
import geometry.AspectRatio;

public class AdMediaView extends FrameLayout {
    public AspectRatio aspectRatio;
    public AdViewBase adView;
    public int progressMs;
    public Integer durationMs;

    public AdMediaView(Context context, AspectRatio aspectRatio) {
        super(context);
        this.aspectRatio = aspectRatio;
    }

    public void updateProgress(int positionMs, Integer durationMs) {
        this.progressMs = positionMs;
        this.durationMs = durationMs;
    }

    /** Lays the ad out again for its duration and this view's size. */
    public void refresh(int durationMs, int width, int height) {
        requestLayout();
    }
}

/*
 * Stand-in for the ad SDK core's full-screen overlay (com.five_corp.ad, not part of this project):
 * the activity, its content container and the end card shown when the movie completes.
 */
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import source.SourceInfo;

public class AdOverlay {
    public final Activity activity;
    public final AdController adController;
    public final SourceInfo sourceInfo;
    public final FrameLayout container;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Settings adSettings;
    public AdEndCard endCard;
    public ViewGroup endCardView;
    public Object viewConfig;
    public Object listener;
    public Object errorHandler;
    public int progressMs;

    public AdOverlay(Activity activity, AdController adController, SourceInfo sourceInfo, int endCardOrientation) {
        this.activity = activity;
        this.adController = adController;
        this.sourceInfo = sourceInfo;
        this.container = new FrameLayout(activity);
        this.adSettings = new Settings(endCardOrientation);
    }

    public void updateProgress(int positionMs, Integer durationMs) {
        this.progressMs = positionMs;
    }

    /** Shows the end card in the container. */
    public void showEndCard() {
        if (endCardView != null && endCardView.getParent() == null) {
            container.addView(endCardView);
        }
    }

    public static final class Settings {
        public final EndCardSettings endCardSettings;

        Settings(int orientation) {
            this.endCardSettings = new EndCardSettings(orientation);
        }
    }

    public static final class EndCardSettings {
        /** Wanted orientation code, 1-based (see ActivityViewUtils.computeOrientation). */
        public final int orientation;

        EndCardSettings(int orientation) {
            this.orientation = orientation;
        }
    }
}

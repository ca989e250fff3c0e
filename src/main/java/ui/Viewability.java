package ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import java.util.Set;

/** How much of an ad is on screen. */
public final class Viewability {
    private Viewability() {}

    /** The screen is on and the view is attached and shown, with all of its ancestors. */
    public static boolean isViewable(Context context, View view) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (power == null || power.isInteractive()) && view.isShown();
    }

    /**
     * The share of the area (in the layout's coordinates; null for the whole layout) that is on
     * screen, from 0 to 1. Views in customViews are part of the ad: where one of them shows on
     * screen inside the area, that part counts as visible too.
     */
    public static double visibleRatio(AdLayout layout, Rect area, Set customViews) {
        Rect target = area != null ? new Rect(area) : new Rect(0, 0, layout.getWidth(), layout.getHeight());
        long total = (long) target.width() * target.height();
        if (total <= 0) {
            return 0.0;
        }
        int[] origin = new int[2];
        layout.getLocationInWindow(origin);
        target.offset(origin[0], origin[1]);

        long visible = visibleArea(layout, target);
        for (Object view : customViews) {
            visible = Math.max(visible, visibleArea((View) view, target));
        }
        return Math.min(1.0, (double) visible / total);
    }

    private static long visibleArea(View view, Rect target) {
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible) || !visible.intersect(target)) {
            return 0;
        }
        return (long) visible.width() * visible.height();
    }
}

package source;

import android.graphics.Rect;

/** The part of the ad's layout that viewability measures, in its coordinates; null is all of it. */
public final class AdFormat {
    public Rect visibleArea;
}

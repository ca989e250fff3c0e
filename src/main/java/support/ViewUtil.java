package support;

import android.view.View;

/** View checks of the viewability report. */
public final class ViewUtil {
  private ViewUtil() {}

  /** Attached, and visible together with all of its ancestors. */
  public static boolean isVisible(View view) {
    return view.isShown();
  }

  public static float zOrder(View view) {
    return view.getZ();
  }
}

package view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Colors of the ad's components. */
public final class ColorUtils {
    private ColorUtils() {}

    /** "#RRGGBB" or "#AARRGGBB" as a color int. */
    public static int toColor(String color) {
        return Color.parseColor(color);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}

/*
 * Static helpers for activity views. computeOrientation maps an orientation setting plus the
 * display's current rotation to an ActivityInfo screen orientation, so a fixed landscape or
 * portrait request keeps the reversed variant the device is already in. createComponentView turns
 * an ad component into a View: a native component is handed to the ComponentFactory, and a text
 * component becomes a centered TextView with a rounded, outlined background.
 */
package ad.render;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import components.AdComponent;
import core.UnboxedEnums;
import resource.ComponentFactory;
import view.ColorUtils;

public abstract class ActivityViewUtils {

    /**
     * The result is meant for Activity.setRequestedOrientation, as in MoviePlayerAdView's end-card
     * code.
     */
    public static int computeOrientation(Activity activity, int wanted) {
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // wanted is an unboxed enum value, 0 stands for null
        if (wanted == 0) {
            throw new NullPointerException();
        }
        // Subtracting one turns the stored value into a zero-based choice: 1 follows the display,
        // 2 is landscape, 3 is portrait, and any other value leaves the orientation unspecified.
        switch (wanted - 1) {
            case 0:
                // follow the current rotation of the display
                switch (rotation) {
                    case Surface.ROTATION_90:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    default:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            // Landscape: only ROTATION_270 picks the reversed form, so wanted 2 with ROTATION_90
            // or ROTATION_0 gives SCREEN_ORIENTATION_LANDSCAPE.
            case 1:
                switch (rotation) {
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    default:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            // Portrait: only ROTATION_180 picks the reversed form; for example wanted 3 with
            // ROTATION_180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT.
            case 2:
                switch (rotation) {
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    default:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * Returns null when the component's type matches neither case or the matching sub-component is
     * missing.
     */
    public static View createComponentView(Activity activity, ComponentFactory factory,
                                           AdComponent component) {
        switch (UnboxedEnums.ordinal(component.type)) {
            case 1:
                if (component.nativeComponent == null) {
                    return null;
                }
                return factory.createView(activity, component.nativeComponent);
            case 0:
                if (component.textComponent == null) {
                    return null;
                }
                TextView textView = new TextView(activity);
                textView.setText(component.textComponent.text);
                textView.setTextColor(ColorUtils.toColor(component.textComponent.textColor));

                // 背景色と角丸、文字色の枠線
                int bgColor = ColorUtils.toColor(component.textComponent.backgroundColor);
                GradientDrawable shape =  new GradientDrawable();
                shape.setColor(bgColor);
                // The radius and the 1-wide stroke are in pixels, not density-independent units.
                shape.setCornerRadius(5.0F);
                shape.setStroke(1, ColorUtils.toColor(component.textComponent.textColor));
                ColorUtils.setBackground(textView, shape);

                textView.setGravity(Gravity.CENTER);
                return textView;
            default:
                return null;
        }
    }
}

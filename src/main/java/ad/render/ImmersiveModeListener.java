/*
 * Keeps a window in immersive full screen: each system UI visibility change, such as bars shown by
 * a swipe, sets the hide and layout flags on the decor view again.
 */
package ad.render;

import android.view.View;
import android.view.Window;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {

    public final Window window;

    // constructor
    public ImmersiveModeListener(Window window) {
        this.window = window;
    }

    // re-apply the immersive full screen flags on every visibility change
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The layout flags keep content sized as if the bars were hidden.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }
}

package ad.render;

import com.five_corp.ad.AdMediaView;

import geometry.AspectRatio;

/** An ad placed in an app's layout: its media view and the state of its load. */
public class AdHolder {
    public final AdMediaView adMediaView;
    public final Loader loader = new Loader();

    public AdHolder(AdMediaView adMediaView) {
        this.adMediaView = adMediaView;
    }

    /**
     * The height that shows the ad whole at this width, e.g. 360 for 640 at 16:9; 0 before the ad
     * is loaded or without an aspect ratio.
     */
    public int getHeightFor(int width) {
        AspectRatio ratio = adMediaView.aspectRatio;
        if (loader.getLoadState() != LoadState.LOADED || ratio == null) {
            return 0;
        }
        return width * ratio.height / ratio.width;
    }

    public static final class Loader {
        public volatile LoadState state = LoadState.NOT_LOADED;

        public LoadState getLoadState() {
            return state;
        }
    }
}

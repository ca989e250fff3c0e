package ad.render;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad is shown in; the ad script is given it when the ad has loaded.
 */
public class AdContainerView extends FrameLayout {
    public AdContainerView(Context context) {
        super(context);
    }
}

/*
 * Measures an AspectLayout holding a 16:9 media view and checks how it fits the media: a fixed
 * width sets the height, a free layout takes its width from the height it is given, and inside a
 * larger box the media is centered at the largest 16:9 size. The second test shows that a touch
 * down alone counts as a click.
 */
package ad.render;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.five_corp.ad.AdMediaView;
import geometry.AspectRatio;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectLayoutTest {
    /**
     * The holder's loader is marked loaded before the layout is built; fixedWidth 0 leaves the
     * width to the measure specs.
     */
    private static AspectLayout layout(Activity activity, int fixedWidth) {
        AdMediaView media = new AdMediaView(activity, new AspectRatio(16, 9));
        AdHolder holder = new AdHolder(media);
        holder.loader.state = LoadState.LOADED;
        AspectLayout layout = new AspectLayout(activity, holder, fixedWidth);
        layout.addView(media);
        return layout;
    }

    @Test
    public void fitsTheMediaToItsAspectRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectLayout fixed = layout(activity, 640);
        // With both specs unspecified only the fixed width counts: 640 wide at 16:9 gives 640 * 9
        // / 16 = 360 high.
        fixed.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(640, fixed.getMeasuredWidth());
        assertEquals(360, fixed.getMeasuredHeight());

        AspectLayout free = layout(activity, 0);
        // An exact height of 180 gives 180 * 16 / 9 = 320 wide.
        free.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(180, MeasureSpec.EXACTLY));
        assertEquals(320, free.getMeasuredWidth());

        // 800x360 is wider than 16:9, so the height limits the media: 360 * 16 / 9 = 640 wide,
        // centered with 80 px spare on each side.
        free.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) free.adHolder.adMediaView.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(360, params.height);
        assertEquals(Gravity.CENTER, params.gravity);
    }

    @Test
    public void aTouchAnywhereIsAClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectLayout layout = layout(activity, 640);
        int[] clicks = {0};
        layout.setOnClickListener(v -> clicks[0]++);
        // Only ACTION_DOWN is sent, with no ACTION_UP, and the click still fires.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, clicks[0]);
    }
}

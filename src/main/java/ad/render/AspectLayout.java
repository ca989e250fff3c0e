package ad.render;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.five_corp.ad.AdMediaView;

import geometry.AspectRatio;

/**
 * Frame that sizes itself from the ad's aspect ratio and centers the ad media view inside it,
 * shrinking the media on one axis so the whole ad fits.
 */
public class AspectLayout extends FrameLayout {
    public final AdHolder adHolder;
    // 0 以下の場合は親から渡された MeasureSpec を元にサイズを決める。
    public final int fixedWidth;
    // onAttachedToWindow 後は getWidth, getHeight の値を使う。それまでは fixedWidth から計算した値を返す。
    public boolean attached = false;

    public AspectLayout(Context context, AdHolder adHolder, int fixedWidth) {
        super(context);
        this.adHolder = adHolder;
        this.fixedWidth = fixedWidth;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {

        try {

            // If we know the width of this view, compute the height accordingly with AdHolder and set the value.
            if (fixedWidth > 0) {
                // With a fixed width both specs become EXACTLY, so the parent's constraints are
                // ignored and the height comes from AdHolder for that width.
                widthSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec(adHolder.getHeightFor(fixedWidth), MeasureSpec.EXACTLY);
            }
            // We can't get exact size. Try to return approximate value.
            else {
                if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) {
                    // If the parent component didn't specify the width the child should take,
                    // compute the width from the given height and the aspect ratio.
                    int h = MeasureSpec.getSize(heightSpec);
                    AspectRatio ar = adHolder.adMediaView.aspectRatio;
                    // Width is h * ar.width / ar.height in integer math, e.g. h 360 with 16:9
                    // gives 640. Before the loader reports LOADED, or without a ratio, the width
                    // is 0.
                    widthSpec = MeasureSpec.makeMeasureSpec(
                            (adHolder.loader.getLoadState() == LoadState.LOADED && ar != null) ? (h * ar.width / ar.height) : 0,
                            MeasureSpec.EXACTLY);
                } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
                    // If the parent component didn't specify the height the child should take,
                    // compute the height from the given width.
                    int w = MeasureSpec.getSize(widthSpec);
                    heightSpec = MeasureSpec.makeMeasureSpec(adHolder.getHeightFor(w), MeasureSpec.EXACTLY);
                }
            }

            // resize the adMediaView
            int w = MeasureSpec.getSize(widthSpec);
            int h = MeasureSpec.getSize(heightSpec);
            AdMediaView adMediaView = adHolder.adMediaView;
            AspectRatio aspectRatio = adMediaView.aspectRatio;
            if (aspectRatio != null) {
                // Cross-multiplying compares the ratios without division. For 16:9 in 800x360,
                // 16*360 < 9*800 (5760 < 7200), so the box is wider and the media becomes 640x360,
                // centered.
                if (aspectRatio.width * h < aspectRatio.height * w) {
                    // the view is wider than the ad: fit to the height
                    LayoutParams lp = new LayoutParams(
                            aspectRatio.width * h / aspectRatio.height,
                            h,
                            Gravity.CENTER);
                    adMediaView.setLayoutParams(lp);
                } else {
                    // fit to the width
                    LayoutParams lp = new LayoutParams(
                            w,
                            aspectRatio.height * w / aspectRatio.width,
                            Gravity.CENTER);
                    adMediaView.setLayoutParams(lp);
                }
            }

        } catch (Throwable e) { ErrorReporter.report(e); }

        // Runs even if the sizing above threw, using whatever specs were reached by then, so the
        // view is always measured.
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try { attached = true; } catch (Throwable e) { ErrorReporter.report(e); }
    }

    /**
     * Before attach this returns fixedWidth, which is 0 or negative when no fixed width was given.
     */
    public int getLogicalWidth() {
        try {
            if (attached) {
                return getWidth();
            } else {
                return fixedWidth;
            }
        } catch (Throwable e) { ErrorReporter.report(e); throw e; }
    }

    public int getLogicalHeight() {
        try {
            if (attached) {
                return getHeight();
            } else {
                return adHolder.getHeightFor(fixedWidth);
            }
        } catch (Throwable e) { ErrorReporter.report(e); throw e; }
    }

    // touches on the whole area are turned into a click on this view
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // callOnClick returns true only when a click listener is set; the gesture is then taken
        // from the child views.
        return callOnClick();
    }
}

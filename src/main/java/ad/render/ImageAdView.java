/*
 * Ad view for a still image: playback queries return zero or false and control calls do nothing.
 * resume starts a single asynchronous image load through the creative's ComponentFactory, and the
 * callback adds an ImageView to the layout and tells the AdController the ad is ready, or reports
 * the load error. Visibility updates only forward the current viewability with a timestamp.
 */
package ad.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.five_corp.ad.AdController;
import evrivik.session.LoadException;
import resource.ComponentFactory;
import session.WindowState;
import source.SourceInfo;

public final class ImageAdView extends AdViewBase {
    // 画像読み込みの結果を処理する部分
    public ComponentFactory.ImageLoadCallback imageLoadCallback;

    // 表示対象のImage
    public ImageView imageView;

    public final ComponentFactory componentFactory;

    public ImageAdView(Context context, SourceInfo creative, WindowState windowState, AdController adController) {
        super(context, creative, windowState, adController);
        componentFactory = creative.componentFactory;
    }

    // do nothing
    @Override
    public final void releaseResources() { }

    /**
     * A still image has no timeline, so position and duration are both 0.
     */
    @Override
    public final int getCurrentPosition() {
        return 0;
    }
    @Override
    public final int getDuration() {
        return 0;
    }

    @Override
    public final void setMuted(boolean set) { }
    @Override
    public final boolean isPlaying() {
        return false;
    }
    @Override
    public final boolean isMuted() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void pause() { }
    @Override
    public final void reset() { }

    // loads the image only once and adds it to the layout when loaded
    @Override
    public final void resume() {
        // The callback is stored before the load starts, so a second resume call returns here and
        // never starts another load.
        if (imageLoadCallback != null) return;
        imageLoadCallback = new ComponentFactory.ImageLoadCallback() {
            @Override public final void onLoaded(Bitmap bitmap) {
                imageView = new ImageView(context);
                imageView.setImageBitmap(bitmap);
                layout.addView(imageView, layout.layoutParams);
                ((AdController) adEvents).onReady();
            }

            // Errors are reported at position 0, the only position an image has.
            @Override public final void onError(LoadException error) {
                ((AdController) adEvents).reportError(0, error);
            }
        };
        componentFactory.load(creative.item.primary, imageLoadCallback);
    }

    @Override
    public final void updateVisibility() {
        double curViewability = getViewability();
        long nowMs = System.currentTimeMillis();
        ((AdController) adEvents).reportViewability(nowMs, curViewability);
    }
}

/*
 * Turns cached asset files into bitmaps for native image views and for callback-based image loads.
 * Both paths go through decode, which opens the asset's cached file from the MovieCache and
 * decodes it; an I/O failure or an undecodable file yields a null bitmap rather than an exception.
 * load runs its decode on the main looper and reports either the bitmap or an IO_FAILURE error
 * carrying the asset's URL.
 */
package resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ad.render.MovieCache;
import components.AdComponent;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import model.Asset;

/** Makes an ad's images and native views from the files its assets are cached in. */
public class ComponentFactory {
    public final MovieCache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ComponentFactory(MovieCache cache) {
        this.cache = cache;
    }

    public View createView(Activity activity, AdComponent.NativeComponent component) {
        Bitmap bitmap = decode(component.image);
        // A missing or undecodable image gives no view at all, so callers must handle null.
        if (bitmap == null) {
            return null;
        }
        ImageView view = new ImageView(activity);
        view.setImageBitmap(bitmap);
        return view;
    }

    /** Decodes the asset's cached image and tells the callback on the main thread. */
    public void load(final Asset asset, final ImageLoadCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = decode(asset);
            if (bitmap != null) {
                callback.onLoaded(bitmap);
            } else {
                callback.onError(new LoadException(ErrorCode.IO_FAILURE, asset.url));
            }
        });
    }

    private Bitmap decode(Asset asset) {
        try (InputStream in = new FileInputStream(cache.get(asset).file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onError(LoadException error);
    }
}

/*
 * Passes the TextureView's surface from the UI thread, where the texture listener runs, to the
 * player thread that asks for it. surface and requested are shared between the two threads and
 * change only under this object's lock. Deliveries are posted to the player's handler outside the
 * lock. setListener must be called before requestSurface or any surface event, because both post
 * through handler and callback.
 */
package player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import ad.render.Logger;

/**
 * Hands the TextureView's surface to the player on the player thread: at once when it is asked for
 * and available, else as soon as it becomes available. A lost surface is reported as recreated.
 */
public final class VideoSurface implements TextureView.SurfaceTextureListener {
    public interface SurfaceCallback {
        void onSurfaceCreated(Surface surface);

        void onSurfaceRecreated();
    }

    public final TextureView textureView;
    public final Logger logger;
    public SurfaceCallback callback;
    public Handler handler;
    public Surface surface;
    public boolean requested;

    public VideoSurface(TextureView textureView, Logger logger) {
        this.textureView = textureView;
        this.logger = logger;
        textureView.setSurfaceTextureListener(this);
    }

    public final void setListener(MoviePlayer player, Handler handler) {
        this.callback = player;
        this.handler = handler;
    }

    /** Called on the player thread. */
    public final void requestSurface() {
        synchronized (this) {
            if (surface == null) {
                // No surface yet: the request is remembered so that onSurfaceTextureAvailable
                // delivers it.
                requested = true;
                return;
            }
            requested = false;
        }
        // Posted after leaving the lock, so the player handles the surface on its own thread
        // without holding the lock.
        postCreated(surface);
    }

    private void postCreated(final Surface created) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                callback.onSurfaceCreated(created);
            }
        });
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface created = new Surface(texture);
        boolean deliver;
        synchronized (this) {
            surface = created;
            deliver = requested;
            // Clearing requested means each request is delivered once. A surface nobody asked for
            // is only stored for the next requestSurface.
            requested = false;
        }
        if (deliver) {
            postCreated(created);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        synchronized (this) {
            surface = null;
        }
        // After this, a new surface reaches the player only if it calls requestSurface again,
        // because requested was cleared on the last delivery.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                callback.onSurfaceRecreated();
            }
        });
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

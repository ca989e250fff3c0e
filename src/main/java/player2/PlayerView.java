package player2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.media3.common.MediaItem;

import media3.PlayerSessionFactory;
import view.PlaybackController;

/**
 * The media3 side of one ad movie: its TextureView and the recipe for a player of its media item.
 * The listener is told onLoad once the view has a surface to show the video on; open() makes a
 * new player each time the states (re)prepare.
 */
public final class PlayerView implements TextureView.SurfaceTextureListener {
    public final Context context;
    public final PlayerSessionFactory sessionFactory;
    public final TextureView textureView;
    public final PlaybackController controls;
    public final MediaItem mediaItem;
    public final Long timeoutMillis;
    public StateMachine.Listener listener;
    /** The player last opened. */
    public ExoPlayerWrapper player;

    public PlayerView(Context context, PlayerSessionFactory sessionFactory, TextureView textureView,
                      PlaybackController controls, MediaItem mediaItem, Long timeoutMillis) {
        this.context = context;
        this.sessionFactory = sessionFactory;
        this.textureView = textureView;
        this.controls = controls;
        this.mediaItem = mediaItem;
        this.timeoutMillis = timeoutMillis;
    }

    public void setListener(StateMachine.Listener listener) {
        this.listener = listener;
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            listener.onLoad();
        }
    }

    /** A new player for the media item, whose events go to the listener (a PlayerStateTarget). */
    public ExoPlayerWrapper open() {
        player = new ExoPlayerWrapper(sessionFactory.newPlayer(context, mediaItem, textureView), controls,
                timeoutMillis, (PlayerStateTarget) listener);
        return player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        listener.onLoad();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * Makes the media3 PlayerView for a streaming ad movie, passing the views, controls and media item
 * straight through.
 */
package media3;

import android.content.Context;
import android.view.TextureView;

import androidx.media3.common.MediaItem;

import player2.PlayerView;
import view.PlaybackController;

/** Builds the media3 front of a streaming ad movie (player type 3). */
public final class Media3PlayerFactory {
    private Media3PlayerFactory() {}

    public static PlayerView create(Context context, PlayerSessionFactory sessionFactory, TextureView textureView,
                                    PlaybackController controls, MediaItem mediaItem, MediaOptions mediaOptions) {
        // Null options give a null timeout, the same as having no buffering limit.
        return new PlayerView(context, sessionFactory, textureView, controls, mediaItem,
                mediaOptions == null ? null : mediaOptions.bufferingTimeoutMs);
    }
}

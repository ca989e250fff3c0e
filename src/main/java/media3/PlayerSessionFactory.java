package media3;

import android.content.Context;
import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

/** Makes the media3 player of one ad movie, showing its video on the given TextureView. */
public class PlayerSessionFactory {
    public ExoPlayer newPlayer(Context context, MediaItem mediaItem, TextureView textureView) {
        ExoPlayer player = new ExoPlayer(mediaItem);
        player.setVideoTextureView(textureView);
        return player;
    }
}

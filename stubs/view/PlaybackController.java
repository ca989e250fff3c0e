/*
 * Stand-in for the ad SDK's movie player UI and video compositor (not part of this repository):
 * it puts the player's TextureView into the ad layout; what the player does (play, pause, seek)
 * changes nothing here. The UI parts built from the component factory and player options are not
 * here.
 * The partial-cache player drives it as its compositor from the player thread (init, resume, stop)
 * and through tasks posted to its main-thread handler.
 */
package view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import player.AdPlayer;

public class PlaybackController {
    /** Told of the user's actions on the player UI; nothing here sends any. */
    public interface PlaybackListener {
    }

    public final Handler handler = new Handler(Looper.getMainLooper());

    public PlaybackController(Context context, PlaybackListener playbackListener,
                              AdPlayer.MoviePlayerListener playerListener, ViewGroup layout,
                              Object componentFactory, Object playerOptions, TextureView textureView) {
        layout.addView(textureView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onPlay() {
    }

    public void onPause() {
    }

    public void onSeek() {
    }

    public void init() {
    }

    public void resume() {
    }

    public void stop() {
    }
}

/*
 * Stand-in for the ad SDK's movie player UI and video compositor (not part of this repository):
 * it puts the player's TextureView into the ad layout and keeps what the player last did (play,
 * pause, seek). The UI parts built from the component factory and player options are not here.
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

    public final PlaybackListener playbackListener;
    public final AdPlayer.MoviePlayerListener playerListener;
    public final TextureView textureView;
    public boolean playing;
    public int seekCount;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PlaybackController(Context context, PlaybackListener playbackListener,
                              AdPlayer.MoviePlayerListener playerListener, ViewGroup layout,
                              Object componentFactory, Object playerOptions, TextureView textureView) {
        this.playbackListener = playbackListener;
        this.playerListener = playerListener;
        this.textureView = textureView;
        layout.addView(textureView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onPlay() {
        playing = true;
    }

    public void onPause() {
        playing = false;
    }

    public void onSeek() {
        seekCount++;
    }

    public void init() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}

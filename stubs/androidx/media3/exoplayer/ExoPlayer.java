/*
 * Stand-in for androidx.media3's ExoPlayer (not served by the registries). There is no decoder or
 * renderer: prepare() goes through BUFFERING to READY at once, and while playing the position
 * advances with the uptime clock. The ad SDK's wrapper drives it and listens to its states.
 */
package androidx.media3.exoplayer;

import android.os.SystemClock;
import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.util.ArrayList;

public final class ExoPlayer implements Player {
    private final ArrayList<Player.Listener> listeners = new ArrayList<>();
    private float volume = 1.0f;
    private long positionMs;
    private long playingSinceMs = -1;
    public int playbackState = STATE_IDLE;

    public ExoPlayer(MediaItem mediaItem) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public long getCurrentPosition() {
        return playingSinceMs < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - playingSinceMs;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.uptimeMillis();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void prepare() {
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    public void play() {
        if (playingSinceMs < 0) {
            playingSinceMs = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
    }

    public void release() {
        pause();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (Player.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(state);
        }
    }
}

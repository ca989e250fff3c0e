/*
 * Plays a fully cached movie file through a MediaPlayer that prepare creates and release destroys,
 * and reports readiness, buffering, completion and failures to the ad view. prepare only builds
 * the player and calls prepareAsync. start, pause and reset touch the player only after onPrepared
 * sets prepared. release saves the position in positionMs so the next prepare resumes there, and
 * reset rewinds it to zero. The TextureView's surface is attached when prepare finds it available
 * or later in onSurfaceTextureAvailable, and it is detached when destroyed.
 */
package player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import ad.render.Logger;
import ad.render.MoviePlayerAdView;
import cache.CacheStore;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import view.PlaybackController;

/**
 * Full-cache player (player type 1): plays the completely cached movie file with the platform's
 * MediaPlayer on the view's TextureView. Calls come on the main thread, as MediaPlayer's callbacks.
 */
public final class PreloadMoviePlayer implements AdPlayer, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    public final MoviePlayerAdView view;
    public final CacheStore cacheStore;
    public final PlaybackController controls;
    public final TextureView textureView;
    public final Logger logger;
    public MediaPlayer mediaPlayer;
    public boolean prepared;
    public boolean audible = true;
    /** Where playback resumes after a release. */
    public int positionMs;

    public PreloadMoviePlayer(MoviePlayerAdView view, CacheStore cacheStore, PlaybackController controls,
                              TextureView textureView, Logger logger) {
        this.view = view;
        this.cacheStore = cacheStore;
        this.controls = controls;
        this.textureView = textureView;
        this.logger = logger;
    }

    @Override
    public void prepare() {
        // A second prepare while a player exists does nothing; release has to come first.
        if (mediaPlayer != null) {
            return;
        }
        // A stale file is reported before any MediaPlayer exists, so there is nothing to release.
        if (cacheStore.isStale()) {
            view.onError(new LoadException(ErrorCode.PLAYER_IO_FILE_NOT_FOUND, cacheStore.file.getPath()));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setDataSource(cacheStore.file.getPath());
        } catch (IOException e) {
            // fail releases the half-built player and clears the field, so a later prepare can try
            // again.
            fail(new LoadException(ErrorCode.PLAYER_IO_UNSPECIFIED, null, e, null));
            return;
        }
        if (textureView.isAvailable()) {
            mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        textureView.setSurfaceTextureListener(this);
        // Applies a volume that was chosen while no player existed.
        setAudible(audible);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        // The isPlaying check keeps onPlay from being reported twice for one run.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            controls.onPlay();
            if (view.state == MoviePlayerAdView.PlayerState.PAUSED) {
                view.state = MoviePlayerAdView.PlayerState.PLAYING;
            }
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controls.onPause();
        }
        // The view moves from PLAYING to PAUSED even when the player was never prepared.
        if (view.state == MoviePlayerAdView.PlayerState.PLAYING) {
            view.state = MoviePlayerAdView.PlayerState.PAUSED;
        }
    }

    @Override
    public void reset() {
        positionMs = 0;
        // Without a prepared player only the saved position is cleared, so the next onPrepared
        // starts from zero without seeking.
        if (prepared) {
            pause();
            mediaPlayer.seekTo(0);
            view.onReset();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        pause();
        // Read while prepared is still true, so the value comes from MediaPlayer. For example,
        // releasing at 4200 ms makes the next onPrepared seek to 4200.
        positionMs = getPositionMs();
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    @Override
    public void setAudible(boolean audible) {
        this.audible = audible;
        if (mediaPlayer != null) {
            float volume = audible ? 1.0f : 0.0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getPositionMs() {
        return prepared ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    private void fail(LoadException e) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        view.onError(e);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A zero position needs no seek.
        if (positionMs > 0) {
            mp.seekTo(positionMs);
        }
        view.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controls.onPause();
        view.onPlaybackComplete(mp.getCurrentPosition());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new LoadException(ErrorCode.PLAYER_UNSPECIFIED, "MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            view.onBufferingStart();
        }
        // False because the info is only observed here, not handled.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached first so it stops drawing to a texture that is going away;
        // returning true lets the TextureView release it.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

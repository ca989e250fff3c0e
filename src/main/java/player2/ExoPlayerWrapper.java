/*
 * Bridges an ExoPlayer to the player state machine. Commands such as seek, play, pause and release
 * go straight to the player and are mirrored to the playback controller, while the player's state
 * changes and errors come back through the listener callbacks and are posted to the state handler.
 * A buffering watchdog runs on a main-thread Handler: seekTo and playAndSchedule create a Deadline
 * and poll it every 500 ms, and play, pausePlayer, release and the next arming cancel it.
 * Cancelling removes every callback queued with that Deadline as its Handler token, so only that
 * deadline's polls are dropped from the looper.
 */
package player2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import view.PlaybackController;

/**
 * An adapter between an ExoPlayer and our player state machine.
 *
 * <p>This class implements two interfaces: (1) {@link Player.Listener} to
 * receive notifications of the embedded ExoPlayer object state, and notify the player state
 * machine. (2) PlayerControls to allow the player state machine to control the embedded ExoPlayer
 * object.
 */
public final class ExoPlayerWrapper implements PlayerControls, Player.Listener {
    public final ExoPlayer player;
    public final Handler handler;
    public final PlaybackController controls;
    /**
     * Null disables the buffering watchdog. Otherwise it is the number of milliseconds allowed
     * after a seek or playAndSchedule before a buffering-timeout error is posted.
     */
    public final Long timeoutMillis;
    /**
     * Must be a PlayerStateHandler, because every callback below casts it to that class to post
     * errors and state events.
     */
    public final PlayerStateTarget eventSink;

    /**
     * The deadline currently being polled, or null when none is armed. The same object is the
     * Handler token for that deadline's queued checks, which is how the cancel blocks find and
     * remove them.
     */
    public Deadline pendingDeadline;

    public ExoPlayerWrapper(
            ExoPlayer player,
            PlaybackController controls,
            Long timeoutMillis,
            PlayerStateTarget eventSink) {
        this.player = player;
        // From here on the player's state changes and errors arrive at onPlaybackStateChanged and
        // onPlayerError.
        this.player.addListener(this);
        // Watchdog polls run on the main thread, whatever thread arms them.
        this.handler = new Handler(Looper.getMainLooper());
        this.controls = controls;
        this.timeoutMillis = timeoutMillis;
        this.eventSink = eventSink;
        this.pendingDeadline = null;
    }

    public final int getPositionMillis() {
        // Narrows the player's long position to int, which holds positions up to Integer.MAX_VALUE
        // milliseconds.
        return (int) player.getCurrentPosition();
    }

    public final void seekTo(int positionMillis) {
        player.seekTo(positionMillis);
        // Tells the controller about the seek after the player has been asked to move.
        controls.onSeek();
        // Drops the previous deadline's queued check first; without this, two polling chains would
        // run and the stale one could still post a timeout after the seek.
        if (pendingDeadline != null) {
            // 如果有deadline，上一次的任务没执行，要移除
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            this.pendingDeadline = null;
        }
        if (this.timeoutMillis != null) {
            // 放一个新的延时判断任务
            this.pendingDeadline = new Deadline(SystemClock.uptimeMillis() + this.timeoutMillis);
            // 查看是否超时等500一发
            this.checkDeadline(this.pendingDeadline);
        }
    }

    public final void setAudible(boolean audible) {
        player.setVolume(audible ? 1.0f : 0.0f);
    }

    public final boolean isAudible() {
        // Any volume above zero counts as audible, not only the 1.0 set by setAudible.
        return player.getVolume() > 0.0f;
    }

    /**
     * Cancels the watchdog so that time spent paused cannot expire the deadline.
     */
    public final void pausePlayer() {
        // 有这个去删除
        if (pendingDeadline != null) {
            // 如果有deadline，上一次的任务没执行，要移除
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            this.pendingDeadline = null;
        }
        player.pause();
        controls.onPause();
    }

    public final void prepare() {
        // Preparing does not arm the watchdog; only seekTo and playAndSchedule do.
        player.prepare();
    }

    /**
     * Cancels any armed deadline and, unlike playAndSchedule, starts playback without arming a new
     * one.
     */
    public final void play() {
        // 有这个去删除
        if (pendingDeadline != null) {
            // 如果有deadline，上一次的任务没执行，要移除
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            this.pendingDeadline = null;
        }
        player.play();
        controls.onPlay();
    }

    public final void playAndSchedule() {
        // Playback is started before the old deadline is cleared and a fresh one is armed from the
        // current uptime.
        player.play();
        // 依然是先清除
        if (pendingDeadline != null) {
            // 如果有deadline，上一次的任务没执行，要移除
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            this.pendingDeadline = null;
        }
        if (this.timeoutMillis != null) {
            // 放一个新的延时判断任务
            this.pendingDeadline = new Deadline(SystemClock.uptimeMillis() + this.timeoutMillis);
            // 查看是否超时等500一发
            this.checkDeadline(this.pendingDeadline);
        }
    }

    /**
     * 运行延时
     *
     * @param pendingDeadline 挂起延时
     */
    private void runDeadline(Deadline pendingDeadline) {
        // Re-enters checkDeadline with the same Deadline. This forms the 500 ms polling loop,
        // which continues until the deadline expires or its token is removed.
        this.checkDeadline(pendingDeadline);
    }

    /**
     * 检查超时
     *
     * @param deadline 超时
     */
    public final void checkDeadline(final Deadline deadline) {
        // Strictly greater than: a check landing exactly on deadlineMillis still passes. Once the
        // deadline has expired, no further check is posted, so each deadline posts at most one
        // timeout error.
        if (SystemClock.uptimeMillis() > deadline.deadlineMillis) {
            // 超时了就post error
            ((PlayerStateHandler) eventSink).postError(new LoadException(ErrorCode.PLAYER_BUFFERING_TIMEOUT));
        } else { // 如果没超时就再延时500毫秒检查一次
            // The deadline is passed as the token, so removeCallbacksAndMessages(deadline) removes
            // this queued poll.
            handler.postAtTime(
                    () -> this.runDeadline(deadline), deadline, SystemClock.uptimeMillis() + 500);
        }
    }

    /**
     * 挂起延时
     */
    public static final class Deadline {
        /**
         * Absolute SystemClock.uptimeMillis value, not a duration.
         */
        public final long deadlineMillis;

        public Deadline(long deadlineMillis) {
            this.deadlineMillis = deadlineMillis;
        }
    }

    public final void release() {
        // Cancels first so that no queued check can post an error after the player is released.
        if (pendingDeadline != null) {
            // 如果有deadline，上一次的任务没执行，要移除
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            this.pendingDeadline = null;
        }
        player.release();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only READY, BUFFERING and ENDED are forwarded as state events; IDLE and unknown states
        // cause no transition.
        switch (playbackState) {
            case Player.STATE_READY:
                ((PlayerStateHandler) eventSink).notifyReady();
                return;
            case Player.STATE_BUFFERING:
                // 缓冲
                ((PlayerStateHandler) eventSink).notifyBuffering();
                return;
            case Player.STATE_ENDED:
                ((PlayerStateHandler) eventSink).notifyEnded();
                return;
            case Player.STATE_IDLE:
            default:
        }
        String.format("onPlaybackStateChanged: %d", playbackState);
    }

    @Override
    public final void onPlayerError(final PlaybackException error) {
        // Pairs the mapped error code with the original PlaybackException and posts it through the
        // state handler's error path, the same path the buffering timeout uses.
        LoadException le = new LoadException(mapErrorCode(error.errorCode), error);
        ((PlayerStateHandler) eventSink).postError(le);
    }

    private static ErrorCode mapErrorCode(int errorCode) {
        // Maps each listed PlaybackException code to its matching ErrorCode. Any code not listed
        // here becomes PLAYER_UNMAPPED_ERROR.
        switch (errorCode) {
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                return ErrorCode.PLAYER_UNSPECIFIED;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                return ErrorCode.PLAYER_REMOTE_ERROR;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                return ErrorCode.PLAYER_BEHIND_LIVE_WINDOW;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                return ErrorCode.PLAYER_TIMEOUT;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                return ErrorCode.PLAYER_FAILED_RUNTIME_CHECK;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                return ErrorCode.PLAYER_IO_UNSPECIFIED;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return ErrorCode.PLAYER_IO_NETWORK_CONNECTION_FAILED;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                return ErrorCode.PLAYER_IO_NETWORK_CONNECTION_TIMEOUT;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                return ErrorCode.PLAYER_IO_INVALID_HTTP_CONTENT_TYPE;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                return ErrorCode.PLAYER_IO_BAD_HTTP_STATUS;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                return ErrorCode.PLAYER_IO_FILE_NOT_FOUND;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                return ErrorCode.PLAYER_IO_NO_PERMISSION;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                return ErrorCode.PLAYER_IO_CLEARTEXT_NOT_PERMITTED;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                return ErrorCode.PLAYER_IO_READ_POSITION_OUT_OF_RANGE;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                return ErrorCode.PLAYER_PARSING_CONTAINER_MALFORMED;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                return ErrorCode.PLAYER_PARSING_MANIFEST_MALFORMED;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                return ErrorCode.PLAYER_PARSING_CONTAINER_UNSUPPORTED;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                return ErrorCode.PLAYER_PARSING_MANIFEST_UNSUPPORTED;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                return ErrorCode.PLAYER_DECODER_INIT_FAILED;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                return ErrorCode.PLAYER_DECODER_QUERY_FAILED;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                return ErrorCode.PLAYER_DECODING_FAILED;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                return ErrorCode.PLAYER_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                return ErrorCode.PLAYER_DECODING_FORMAT_UNSUPPORTED;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                return ErrorCode.PLAYER_AUDIO_TRACK_INIT_FAILED;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                return ErrorCode.PLAYER_AUDIO_TRACK_WRITE_FAILED;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                return ErrorCode.PLAYER_DRM_UNSPECIFIED;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                return ErrorCode.PLAYER_DRM_SCHEME_UNSUPPORTED;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                return ErrorCode.PLAYER_DRM_PROVISIONING_FAILED;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                return ErrorCode.PLAYER_DRM_CONTENT_ERROR;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                return ErrorCode.PLAYER_DRM_LICENSE_ACQUISITION_FAILED;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                return ErrorCode.PLAYER_DRM_DISALLOWED_OPERATION;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                return ErrorCode.PLAYER_DRM_SYSTEM_ERROR;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                return ErrorCode.PLAYER_DRM_DEVICE_REVOKED;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                return ErrorCode.PLAYER_DRM_LICENSE_EXPIRED;
            default:
                return ErrorCode.PLAYER_UNMAPPED_ERROR;
        }
    }
}

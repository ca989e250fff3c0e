/*
 * Video ad view built around one AdPlayer, whose implementation is chosen by the creative's player
 * type when the view is constructed. Player callbacks drive a small state machine held in state,
 * and isReady, isPlaying, reset and updateVisibility all branch on it. Each visibility update
 * starts or pauses the movie according to viewability and the paused flag, reports viewability to
 * the AdController, and while playing fires time-based tracking triggers and moves the progress
 * bars. Completion fires the remaining position triggers, notifies the listener, rebuilds the
 * overlay's end card and may reset the view, as the ad spec's completion type decides.
 */
package ad.render;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.media3.common.MediaItem;

import com.five_corp.ad.AdController;
import com.five_corp.ad.AdEndCard;
import com.five_corp.ad.AdMediaView;
import com.five_corp.ad.AdOverlay;
import core.UnboxedEnums;
import event.TimeRange;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import exceptions.AdPlayerException;
import media3.Media3PlayerFactory;
import player2.PlayerStateHandler;
import model.SpecResolver;
import player.AdPlayer;
import player.MoviePlayer;
import player.PreloadMoviePlayer;
import cache.CacheStore;
import source.SourceInfo;
import spec.AdSpec;
import spec.AdSpecComponent;
import app.tracking.TriggerRegistration;
import app.tracking.TriggerSet;
import session.WindowState;
import ui.AdLayout;
import view.PlaybackController;

import java.util.ArrayList;

/**
 * The view is its own playback and movie-player listener: it is passed as both listeners to the
 * PlaybackController and to each player, so callbacks such as onPrepared, onError and
 * onPlaybackComplete arrive here.
 */
public final class MoviePlayerAdView extends AdViewBase implements PlaybackController.PlaybackListener, AdPlayer.MoviePlayerListener {

    // 致命的なエラー時に動画のキャッシュを削除する
    public final MovieCache movieCache;

    // ロガー
    public final Logger logger;

    // 一時停止が指定されていればtrue
    public boolean paused;

    // 現在の状態
    public PlayerState state;

    /**
     * True means audible; isMuted returns its inverse, and it is pushed to the player on prepare
     * and on each mute change.
     */
    public boolean soundEnabled;

    public final AdPlayer moviePlayer;

    /**
     * Fails with AdPlayerException when the creative's player type cannot be played or no looper
     * is available, so no view exists without a player.
     */
    public MoviePlayerAdView(Context context, PlayerContext playerContext, SourceInfo creative, WindowState windowState, AdController adController) throws AdPlayerException {
        super(context, creative, windowState, adController);
        soundEnabled = true;
        movieCache = playerContext.movieCache;
        logger = playerContext.logger;
        paused = false;

        moviePlayer = createMoviePlayer(context, playerContext, creative, layout);
        state = PlayerState.PREPARING;
    }

    @Override
    public final void setActive(boolean active) {
        super.setActive(active);
        // Only on API 24 and above does deactivation release the player and activation prepare it
        // again; on older versions only the base state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!active) {
                moviePlayer.release();
            } else {
                moviePlayer.prepare();
            }
        }
    }

    @Override
    public final void releaseResources() {
        // Setting paused makes shouldPlay false in updateVisibility, so the posted update pauses a
        // playing movie on the handler's thread.
        synchronized (lock) { paused = true; }
        // updateVisibility は handler 経由で実行する
        handler.post(new Runnable() {
            @Override
            public final void run() {
                updateVisibility();
            }
        });
    }

    @Override
    public final void onPrepared() {
        // Only the first prepare after PREPARING counts: the view becomes PAUSED, not PLAYING, and
        // the visibility check that follows decides whether to start.
        if (state == PlayerState.PREPARING) {
            state = PlayerState.PAUSED;
            ((AdController) adEvents).onReady();

            moviePlayer.setAudible(soundEnabled);
            updateVisibility();
        } else {
            // the message is formatted but not written anywhere
            String.format("onMoviePlayerPrepare unexpected state: %s", state);
        }
    }

    @Override
    public final void setMuted(boolean set) {
        // The argument means muted, so equality with soundEnabled marks a change; for example
        // soundEnabled true and set true makes the player silent, while a second call with true
        // finds false against true and does nothing.
        if (soundEnabled == set) {
            soundEnabled = !set;
            moviePlayer.setAudible(soundEnabled);
        }
    }

    @Override
    public final int getCurrentPosition() {
        return moviePlayer.getPositionMs();
    }

    @Override
    public final int getDuration() {
        return creative.adInfo.durationMillis;
    }

    @Override
    public final boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    @Override
    public final boolean isMuted() {
        return !soundEnabled;
    }

    @Override
    public final boolean isReady() {
        return state == PlayerState.PAUSED || state == PlayerState.PLAYING;
    }

    @Override
    public final void pause() {
        // pause and resume release and re-prepare the player, the same pair setActive uses, rather
        // than calling the player's own pause and start.
        moviePlayer.release();
    }

    @Override
    public final void resume() {
        moviePlayer.prepare();
    }

    @Override
    public final void reset() {
        // A view in ERROR or already PREPARING is left alone; otherwise the user pause is cleared
        // and the player is reset, and onReset later moves the state to PAUSED.
        if (state != PlayerState.ERROR && state != PlayerState.PREPARING) {
            state = PlayerState.PREPARING;
            paused = false;
            moviePlayer.reset();
        }
    }

    @Override
    public final void updateVisibility() {
        double threshold = creative.metadata.viewThreshold;
        double viewRate = getViewability();
        // With no threshold any visible part counts; otherwise the threshold is capped at 0.99 so
        // a 1.0 threshold can still be met. Example: threshold 0.5 with viewRate 0.6 plays,
        // threshold 1.0 with viewRate 0.995 plays, and paused blocks both.
        boolean shouldPlay = (threshold <= 0 ? viewRate > 0 : viewRate >= Math.min(threshold, 0.99)) && !paused;

        // Only PLAYING can be paused and only PAUSED started; PREPARING, ERROR and
        // PLAYBACK_COMPLETED are not touched here.
        if (!shouldPlay && state == PlayerState.PLAYING) {
            moviePlayer.pause();
        } else if (shouldPlay && state == PlayerState.PAUSED) {
            moviePlayer.start();
        }

        long nowMs = System.currentTimeMillis();
        ((AdController) adEvents).reportViewability(nowMs, viewRate);

        // Triggers and progress advance only while playing; viewability is reported in every
        // state.
        if (state == PlayerState.PLAYING) {
            int positionMs = moviePlayer.getPositionMs();
            AdController controller = (AdController) adEvents;
            SourceInfo source = controller.sourceRef.get();
            if (source == null) {
                // The controller no longer holds the ad source, so this update reports an error at
                // the current position instead of tracking.
                controller.reportError(positionMs, new LoadException(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_MOVIE_TIME_UPDATE));
            } else {
                TriggerSet triggerSet = controller.triggerSet;
                long position = positionMs;
                for (TriggerRegistration registration : (ArrayList<TriggerRegistration>) triggerSet.registrations) {
                    if (!registration.isTriggered) {
                        TimeRange trackingEvent = registration.range;
                        // Only type 1 ranges are time-based; other types are skipped by both this
                        // loop and onPlaybackComplete.
                        if (trackingEvent.type != 1) {
                            continue;
                        }
                        // mode 3: fires at an absolute playback position
                        if (trackingEvent.mode == 3) {
                            if (position >= trackingEvent.ms) {
                                registration.isTriggered = true;
                                // Absolute triggers receive the playback position, while
                                // accumulated triggers below receive the played time.
                                registration.listener.onRange(position, trackingEvent);
                            }
                            continue;
                        }
                        // otherwise the played time is accumulated across updates
                        if (registration.isCounting) {
                            long lastPositionMs = registration.lastPosition;
                            if (position >= lastPositionMs) {
                                registration.playedMillis += position - lastPositionMs;
                            } else {
                                registration.isCounting = true;
                            }
                        } else {
                            registration.isCounting = true;
                        }
                        long playedMs = registration.playedMillis;
                        // isTriggered is only ever set here, so each registration triggers at most once.
                        if (playedMs >= trackingEvent.ms) {
                            registration.isTriggered = true;
                            registration.listener.onRange(playedMs, trackingEvent);
                        }
                        registration.lastPosition = position;
                    }
                }
                // Progress is capped at the ad duration; for example position 15200 with duration
                // 15000 shows 15000.
                int progressMs = Math.min(positionMs, source.adInfo.durationMillis.intValue());
                AdMediaView mediaView = controller.mediaView;
                if (mediaView != null) {
                    mediaView.updateProgress(progressMs, source.adInfo.durationMillis);
                }
                AdOverlay overlay = controller.overlay;
                if (overlay != null) {
                    overlay.updateProgress(progressMs, source.adInfo.durationMillis);
                }
            }
        }
    }

    public final AdPlayer createMoviePlayer(Context context, PlayerContext playerContext, SourceInfo creative, AdLayout layout) throws AdPlayerException {
        // The players for types 1 and 2 read the primary asset through this cache store; the
        // Media3 path uses the asset URL instead.
        CacheStore cacheStore = creative.cache.get(creative.item.primary);
        TextureView textureView = new TextureView(context);
        PlaybackController playbackController = new PlaybackController(context, this, this, layout, creative.componentFactory, creative.metadata.playerOptions, textureView);
        // Type 1 gets a PreloadMoviePlayer, 2 a looper-bound MoviePlayer, 3 a Media3 player
        // wrapped in PlayerStateHandler; 4 and 5 throw AdPlayerException with their own error
        // codes, and any other value throws RuntimeException.
        switch (creative.playerType.ordinal()) {
        case 1:
            return new PreloadMoviePlayer(this, cacheStore, playbackController, textureView, playerContext.logger);

        case 2: {
            Looper looper = playerContext.looperProvider.getLooper();
            if (looper == null) {
                throw new AdPlayerException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_CREATE_FAILED_LOOPER_UNAVAILABLE, "");
            }
            return new MoviePlayer(this, cacheStore, creative, playerContext.dispatcher, playbackController, textureView, looper, playerContext.logger);
        }

        case 3: {
            MediaItem mediaItem = MediaItem.fromUri(creative.item.primary.url);
            return new PlayerStateHandler(Media3PlayerFactory.create(context, playerContext.sessionFactory, textureView, playbackController, mediaItem, creative.metadata.mediaOptions), this);
        }

        case 4:
            throw new AdPlayerException(ErrorCode.MOVIE_PLAYER_ERROR_CREATE_FAILED_HLS_UNSUPPORTED, "");

        case 5:
            throw new AdPlayerException(ErrorCode.MOVIE_PLAYER_ERROR_CREATE_FAILED_TYPE_UNSUPPORTED, "");

        default:
            throw new RuntimeException("Unreachable only for compiler.");
        }
    }

    // quit playing video
    @Override
    public final void onPlaybackComplete(int positionMs) {
        // Completion counts only from PLAYING; a repeated or early completion is ignored.
        if (state != PlayerState.PLAYING) {
            // the message is formatted but not written anywhere
            String.format("onMoviePlayerComplete unexpected state: %s", state);
            return;
        }

        state = PlayerState.PLAYBACK_COMPLETED;
        AdController controller = (AdController) adEvents;
        // With the source gone, only an error is reported: no triggers fire, no end card is built
        // and no reset happens.
        if (controller.sourceRef.get() == null) {
            controller.reportError(positionMs, new LoadException(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEW_THROUGH));
            return;
        }

        TriggerSet triggerSet = controller.triggerSet;
        long position = positionMs;
        // fire the remaining absolute-position triggers at the end of the movie
        for (TriggerRegistration registration : (ArrayList<TriggerRegistration>) triggerSet.registrations) {
            if (!registration.isTriggered) {
                TimeRange trackingEvent = registration.range;
                // At the end only absolute-position triggers still waiting are fired; unfired
                // accumulated-time triggers stay unfired.
                if (trackingEvent.type != 1 || trackingEvent.mode != 3) {
                    continue;
                }
                // A trigger set past the movie's end still fires, at the end position, after a log
                // line.
                if (position < trackingEvent.ms) {
                    Logger.log(String.format("eventThresholdMs is larger than movie duration. ccid = %s, thresholdMs = %d, (estimated) movie duration = %d",
                            registration.contentId, Long.valueOf(registration.range.ms), Long.valueOf(position)));
                }
                registration.isTriggered = true;
                registration.listener.onRange(position, registration.range);
            }
        }

        AdController.AdEventListener eventListener = controller.eventListener;
        if (eventListener != null) {
            eventListener.onComplete(position, controller.sessionInfo);
        }

        AdOverlay overlay = controller.overlay;
        if (overlay != null) {
            // replace the overlay contents with a new end card
            overlay.container.removeAllViews();
            AdEndCard endCard = overlay.endCard;
            if (endCard != null) {
                endCard.contentContainer.removeAllViews();
                overlay.endCard.removeAllViews();
                overlay.endCard = null;
            }
            ViewGroup endCardView = overlay.endCardView;
            if (endCardView != null) {
                endCardView.removeAllViews();
            }
            AdEndCard newEndCard = new AdEndCard(overlay.activity, overlay.viewConfig, overlay.sourceInfo, overlay.adController,
                    new AdEndCard.OrientationConfig(overlay.adSettings.endCardSettings.orientation), overlay.listener, overlay, overlay.errorHandler);
            overlay.endCardView = newEndCard;
            // The activity's requested orientation is set from the end card's orientation setting
            // before showing is queued on the overlay's handler.
            int orientation = ActivityViewUtils.computeOrientation(newEndCard.activity, newEndCard.orientationConfig.orientation);
            overlay.activity.setRequestedOrientation(orientation);
            overlay.handler.post(new EndCardShowTask(overlay));
        }

        SourceInfo source = controller.sourceRef.get();
        AdSpec spec;
        if (source == null) {
            spec = null;
        } else {
            spec = SpecResolver.resolve(source.metadata, controller.adConfig.format);
        }
        AdSpecComponent completion;
        int completionType;
        // Without a resolved spec or completion component the completion type defaults to 1.
        if (spec != null && (completion = spec.completion) != null) {
            completionType = completion.type;
        } else {
            completionType = 1;
        }
        int action = UnboxedEnums.ordinal(completionType);
        // Actions 1 and 2 both reset the view and notify onReset, differing only in the boolean
        // passed; other actions leave the view completed.
        if (action == 1) {
            AdViewBase adView = controller.view;
            if (adView != null) {
                adView.reset();
            }
            AdController.AdEventListener resetListener = controller.eventListener;
            if (resetListener != null) {
                resetListener.onReset(true, position, controller.sessionInfo);
            }
        } else if (action == 2) {
            AdViewBase adView = controller.view;
            if (adView != null) {
                adView.reset();
            }
            AdController.AdEventListener resetListener = controller.eventListener;
            if (resetListener != null) {
                resetListener.onReset(false, position, controller.sessionInfo);
            }
        }

        AdMediaView mediaView = controller.mediaView;
        if (mediaView != null) {
            AdViewBase mediaAdView = mediaView.adView;
            if (mediaAdView != null) {
                // The media view is refreshed with its view's duration and its current width and
                // height.
                mediaView.refresh(mediaAdView.getDuration(), mediaView.getWidth(), mediaView.getHeight());
            }
        }
    }

    @Override
    public final void onError(LoadException adError) {
        try {
            // Storage errors mean the cached file itself is bad: only they evict the cached asset;
            // the state becomes ERROR either way.
            if (adError.getErrorInfo() == AdErrorInfo.STORAGE_ERROR) {
                movieCache.remove(creative.item.primary);
            }
            state = PlayerState.ERROR;
            ((AdController) adEvents).reportError(moviePlayer.getPositionMs(), adError);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    @Override
    public final void onReset() {
        // After a reset the player stands paused at the start; playback resumes by viewability.
        if (state == PlayerState.PREPARING) {
            state = PlayerState.PAUSED;
            updateVisibility();
        }
    }

    // A position report from the player: the media view shows it as progress.
    public final void onProgress(int positionMs) {
        AdMediaView mediaView = ((AdController) adEvents).mediaView;
        if (mediaView != null) {
            // Unlike updateVisibility, this position is passed on without capping at the duration.
            mediaView.updateProgress(positionMs, creative.adInfo.durationMillis);
        }
    }

    @Override
    public final void onBufferingStart() {
        // Buffering drops back to PREPARING, so isReady turns false and updateVisibility neither
        // starts nor pauses; ERROR and PLAYBACK_COMPLETED are kept.
        if (state != PlayerState.ERROR && state != PlayerState.PLAYBACK_COMPLETED) {
            state = PlayerState.PREPARING;
        }
    }

    public enum PlayerState {
        // onError で設定される
        ERROR,
        // 初期値、再生開始待ち
        PREPARING,
        // 再生中
        PLAYING,
        // 一時停止中
        PAUSED,
        // 再生完了
        PLAYBACK_COMPLETED,
    }
}

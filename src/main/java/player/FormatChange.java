package player;

import android.media.MediaFormat;

import app.audio.AudioDecoder;
import ad.render.Logger;
import callback.Callback;
import media.cache.loader.SampleStream;
import video.VideoRenderer;

/**
 * The loader found the movie's formats: creates the video renderer and, when the movie has sound,
 * the audio decoder (idle, muted until the player is audible), then asks for a surface for the
 * first frame.
 */
public final class FormatChange implements Callback {
    public final MoviePlayer player;
    public final MediaFormat videoFormat;
    public final MediaFormat audioFormat;

    public FormatChange(MoviePlayer player, MediaFormat videoFormat, MediaFormat audioFormat) {
        this.player = player;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }

    @Override
    public final void invoke(Object obj) {
        SampleStream session = (SampleStream) obj;
        if (player.playerState != MoviePlayer.PlayerState.WAITING_METADATA) {
            Logger.log(String.format("onFormatChange unexpected state: %s", player.playerState));
            return;
        }
        session.videoRenderer = new VideoRenderer(videoFormat, session.videoQueue, player.videoController);
        player.audioQueue.enabled = audioFormat != null;
        if (audioFormat != null) {
            session.audioDecoder = new AudioDecoder(audioFormat, player.playerThreadHandler.getLooper(), player.audioController);
            player.audioController.state = session.audible ? 3 : 7;
        }
        player.playerState = MoviePlayer.PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;
        player.videoSurface.requestSurface();
    }
}

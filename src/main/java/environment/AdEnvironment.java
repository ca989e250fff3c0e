package environment;

import android.content.Context;
import android.media.AudioManager;

import format.Format;

/**
 * Reads the device state that goes with each report.
 */
public final class AdEnvironment {
    public final Context context;

    public AdEnvironment(Context context) {
        this.context = context;
    }

    /**
     * Read anew on each call: the ad is audible while the music stream's volume is above zero.
     */
    public Format sessionContext() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return new Format(audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }
}

/*
 * Tracks the music stream volume as a float computed by VolumeCalculator and reports it to a
 * VolumeListener. start records the current value and notifies once without condition, then
 * registers for changes under Settings.System. Each onChange rereads the volume and notifies only
 * if the value differs from the last one reported. stop unregisters the observer.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final AudioManager audioManager;
    private final VolumeCalculator calculator;
    private final Context context;
    private final VolumeListener listener;
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeCalculator calculator, VolumeListener listener) {
        // Because a handler is passed, onChange is delivered on that handler's thread.
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.listener = listener;
    }

    private float readVolume() {
        int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return this.calculator.calculate(currentVolume, maxVolume);
    }

    private boolean hasChanged(float volume) {
        // Exact float comparison: the listener fires only when the calculator returns a different
        // value, so an unchanged current and max volume never notify.
        return volume != this.lastVolume;
    }

    private void notifyListener() {
        this.listener.onVolumeChanged(this.lastVolume);
    }

    public void start() {
        this.lastVolume = readVolume();
        notifyListener();
        // With notifyForDescendants set to true, any change under the system settings triggers
        // onChange, including many unrelated to volume, which hasChanged then filters out.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void stop() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float volume = readVolume();
        if (hasChanged(volume)) {
            this.lastVolume = volume;
            notifyListener();
        }
    }
}

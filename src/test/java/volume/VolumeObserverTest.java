/*
 * Drives VolumeObserver under Robolectric. The test sets the music stream volume, fires a change
 * notification for the volume_music setting and runs the main looper so that the observer's
 * handler delivers it. It then checks the values passed to the callback.
 */
package volume;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {
    @Test
    public void reportsMusicVolumeChangesUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        List<Float> volumes = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), context,
                new VolumeCalculator(), volumes::add);

        observer.start();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        notifySettingsChanged(context);
        notifySettingsChanged(context);
        observer.stop();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        notifySettingsChanged(context);

        // From the calls above: start() reports the full volume as 1 and the first change reports
        // 0. The second notice at an unchanged 0 adds nothing, and the change after stop() is not
        // seen.
        assertEquals(List.of(1f, 0f), volumes);
    }

    private static void notifySettingsChanged(Context context) {
        // idle() runs the main looper's queued tasks, so the observer handles the change before
        // the test goes on.
        context.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

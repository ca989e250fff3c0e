package volume;

/** Told the music volume, from 0 to 1, when it is first read and whenever it changes. */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}

package volume;

/** Maps a stream level and its maximum to a volume from 0 to 1, e.g. 5 of 15 gives 0.333. */
public class VolumeCalculator {
    public float calculate(int current, int max) {
        return max <= 0 ? 0f : (float) current / max;
    }
}

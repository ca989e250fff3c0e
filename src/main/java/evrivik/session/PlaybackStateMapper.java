package evrivik.session;

public abstract class PlaybackStateMapper {
    /**
     * AdEventReporter's playbackState counts from 1 (not started, started, replayed); the mapped
     * value counts from 0.
     */
    public static int map(int state) {
        return state - 1;
    }
}

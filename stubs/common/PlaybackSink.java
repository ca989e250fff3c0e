/*
 * Stand-in for the ad SDK core's ad renderer that follows the movie (not part of this project): it
 * keeps the position and duration the movie last resumed at.
 */
package common;

public class PlaybackSink {
    public int positionMs = -1;
    public Integer durationMs;

    public void seekAndResume(int positionMs, Integer durationMs) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }
}

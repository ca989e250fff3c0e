package config;

/**
 * Buffering look-ahead of the partial-cache player, in seconds.
 */
public final class TimeoutConfig {
    public final long seconds;

    public TimeoutConfig(long seconds) {
        this.seconds = seconds;
    }
}

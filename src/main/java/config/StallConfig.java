package config;

/**
 * How long a player may stay stalled before it fails; a null timeout means no limit.
 */
public final class StallConfig {
    public final Long timeoutMs;

    public StallConfig(Long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}

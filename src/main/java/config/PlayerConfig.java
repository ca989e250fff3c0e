package config;

/**
 * Settings of the partial-cache movie player; a null part means its default.
 */
public final class PlayerConfig {
    public final TimeoutConfig timeout;
    public final StallConfig stall;

    public PlayerConfig(TimeoutConfig timeout, StallConfig stall) {
        this.timeout = timeout;
        this.stall = stall;
    }
}

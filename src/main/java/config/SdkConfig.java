package config;

/**
 * The SDK settings the server sends; enabled turns the upload of the SDK's own error logs on.
 */
public final class SdkConfig {
    public final boolean enabled;

    public SdkConfig(boolean enabled) {
        this.enabled = enabled;
    }
}

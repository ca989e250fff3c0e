package resource;

import config.SdkConfig;

/**
 * One version of the SDK's configuration.
 */
public final class ConfigData {
    public final SdkConfig sdkConfig;

    public ConfigData(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }
}

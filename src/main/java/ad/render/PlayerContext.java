package ad.render;

import resource.ConfigHolder;

/**
 * The SDK-wide parts that views and reporters share.
 */
public final class PlayerContext {
    public final ConfigHolder configHolder;
    public final EventBuilder eventBuilder;
    public final NetworkClient networkClient;
    /**
     * Where LogUploadTask posts; null keeps its own log host.
     */
    public final String logUploadUrl;

    public PlayerContext(ConfigHolder configHolder, EventBuilder eventBuilder, NetworkClient networkClient, String logUploadUrl) {
        this.configHolder = configHolder;
        this.eventBuilder = eventBuilder;
        this.networkClient = networkClient;
        this.logUploadUrl = logUploadUrl;
    }
}

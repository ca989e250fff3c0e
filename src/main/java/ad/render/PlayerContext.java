package ad.render;

import android.os.HandlerThread;

import dispatch.Dispatcher;
import media3.PlayerSessionFactory;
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

    // What the ad views give their movie players; set when the SDK starts.
    public MovieCache movieCache;
    public Logger logger;
    /** The partial-cache player's thread; getLooper() is null until it runs. */
    public HandlerThread looperProvider;
    public Dispatcher dispatcher;
    public PlayerSessionFactory sessionFactory;

    public PlayerContext(ConfigHolder configHolder, EventBuilder eventBuilder, NetworkClient networkClient, String logUploadUrl) {
        this.configHolder = configHolder;
        this.eventBuilder = eventBuilder;
        this.networkClient = networkClient;
        this.logUploadUrl = logUploadUrl;
    }
}

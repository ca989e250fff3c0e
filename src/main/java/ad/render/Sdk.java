package ad.render;

/**
 * The SDK's one instance, made when the app initialises the SDK.
 */
public final class Sdk {
    private static volatile Sdk instance;
    public final PlayerContext playerContext;

    public Sdk(PlayerContext playerContext) {
        this.playerContext = playerContext;
    }

    public static void init(PlayerContext playerContext) {
        instance = new Sdk(playerContext);
    }

    public static Sdk getInstance() {
        return instance;
    }
}

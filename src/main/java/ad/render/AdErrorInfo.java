package ad.render;

/** The public category of an SDK error, as the app's listeners receive it. */
public enum AdErrorInfo {
    NETWORK_ERROR,
    STORAGE_ERROR,
    PLAYER_ERROR,
    INVALID_STATE,
    INTERNAL_ERROR
}

package ad.render;

/** How far an ad's load has got. */
public enum CacheOwner {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR
}

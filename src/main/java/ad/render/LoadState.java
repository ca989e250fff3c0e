package ad.render;

/** How far an ad's load has got. */
public enum LoadState {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR
}

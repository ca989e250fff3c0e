package core;

/**
 * The state of an ad controller.
 */
public enum AdState {
    LOADING,
    LOADED,
    CLOSED
}

package app.tracking;

/**
 * The ad controller the trigger listeners act for.
 */
public interface AdController {
}

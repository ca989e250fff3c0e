package common;

/**
 * Marks a report source as live; AdEventReporter only requires that it is there.
 */
public final class RequestGuard {
}

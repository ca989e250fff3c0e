/*
 * Marker interface extending CallbackBase; it declares no members of its own.
 */
package app.callbacks;

public interface GolfCallback extends app.functions.CallbackBase {
}

/*
 * Marker interface extending CallbackBase; it declares no members of its own.
 */
package app.callbacks;

public interface DeltaCallback extends app.functions.CallbackBase {
}

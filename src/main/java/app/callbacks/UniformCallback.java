/*
 * Marker interface extending CallbackBase; it declares no members of its own.
 */
package app.callbacks;

public interface UniformCallback extends app.functions.CallbackBase {
}

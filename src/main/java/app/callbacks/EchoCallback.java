/*
 * Marker interface extending CallbackBase; it declares no members of its own.
 */
package app.callbacks;

public interface EchoCallback extends app.functions.CallbackBase {}

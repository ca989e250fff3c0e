/*
 * Declares a callback contract whose single method takes two Object arguments and returns an
 * Object.
 */
package app.callbacks;

public interface BinaryCallback extends app.functions.CallbackBase {
  Object invoke(Object first, Object second);
}

/*
 * Declares a callback contract whose single method takes one Object argument and returns an
 * Object.
 */
package app.callbacks;

public interface UnaryCallback extends app.functions.CallbackBase {
  Object invoke(Object arg);
}

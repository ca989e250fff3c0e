/*
 * Declares a callback contract whose single method takes four Object arguments and returns an
 * Object.
 */
package app.callbacks;

public interface QuaternaryCallback extends app.functions.CallbackBase {
  Object invoke(Object first, Object second, Object third, Object fourth);
}

/*
 * Declares a callback contract whose single apply method takes three Object arguments and returns
 * an Object.
 */
package app.callbacks;

public interface TernaryCallback extends app.functions.CallbackBase {
  Object apply(Object first, Object second, Object third);
}

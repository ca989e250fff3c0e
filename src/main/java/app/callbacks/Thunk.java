/*
 * Declares a callback contract with one no-argument method that returns an Object.
 */
package app.callbacks;

public interface Thunk extends app.functions.CallbackBase {
  Object invoke();
}

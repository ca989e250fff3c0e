/*
 * Exposes NumericBase.toLong for a double as the static method toLongBits.
 */
package util.numeric;

public abstract class LongBitsConverter extends NumericBase {
  public static long toLongBits(double value) {
    return NumericBase.toLong(value);
  }
}

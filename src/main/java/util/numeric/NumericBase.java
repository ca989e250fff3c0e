package util.numeric;

/** Numeric conversions. */
public abstract class NumericBase {
    /** The IEEE 754 bits of value, every NaN collapsed to the canonical one. */
    public static long toLong(double value) {
        return Double.doubleToLongBits(value);
    }
}

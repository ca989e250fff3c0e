package core;

/** Enum values stored as ints counting from 1, where 0 stands for null. */
public final class UnboxedEnums {
    private UnboxedEnums() {}

    /** The 0-based ordinal of a stored value; 0 (null) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}

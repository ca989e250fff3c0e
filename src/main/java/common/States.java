package common;

/**
 * States and steps are stored as 1-based ints (0 stands for none); this gives the 0-based ordinal.
 */
public abstract class States {
    public static int ordinal(int value) {
        return value - 1;
    }
}

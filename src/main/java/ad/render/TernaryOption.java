/*
 * Three-state flag; each constant keeps its fixed integer code in value.
 */
package ad.render;

public enum TernaryOption {
    UNSPECIFIED(0),

    FALSE(1),

    TRUE(2);

    public final int value;

    TernaryOption(int value) {
        this.value = value;
    }
}

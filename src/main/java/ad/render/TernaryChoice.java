/*
 * Three-way setting whose constants carry integer codes 0, 1, 2.
 */
package ad.render;

public enum TernaryChoice {
    UNSPECIFIED(0),
    FALSE(1),
    TRUE(2);

    public final int value;

    TernaryChoice(int value) {
        this.value = value;
    }
}

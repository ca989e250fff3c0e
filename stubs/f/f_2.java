/*
 * Stand-in for another ad network's SDK, which is not served here: its configuration object.
 */
package f;

public class f_2 {
    public boolean c;

    public f_2(String appId) {
    }
}

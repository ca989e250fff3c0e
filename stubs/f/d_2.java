/*
 * Stand-in for another ad network's SDK, which is not served here: initialising it does nothing.
 */
package f;

import android.app.Activity;

public final class d_2 {
    private d_2() {
    }

    public static void b(Activity activity, f_2 config) {
    }
}

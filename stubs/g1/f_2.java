/*
 * Stand-in for the user-consent (UMP) library, which is not served here. It has no consent form
 * to show, so each form call reports at once that the form was dismissed without an error.
 */
package g1;

import android.app.Activity;
import android.content.Context;

public final class f_2 {
    public interface OnFormDismissed {
        void onConsentFormDismissed(FormError error);
    }

    private f_2() {
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** Loads and shows the consent form if consent is required. */
    public static void b(Activity activity, OnFormDismissed listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy options form. */
    public static void c(Activity activity, OnFormDismissed listener) {
        listener.onConsentFormDismissed(null);
    }
}

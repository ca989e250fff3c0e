/*
 * Stand-in for the user-consent (UMP) library, which is not served here: the app's consent
 * information. The status is kept in the shared preferences file "consent" under "status"
 * (0 unknown, 1 not required, 2 required, 3 obtained), the way the library keeps it on the device.
 * With no consent server, an update of an unknown status finds that consent is not required.
 */
package g1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class c_2 {
    public interface OnUpdateSuccess {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnUpdateFailure {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences store;

    c_2(Context context) {
        store = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return store.getInt("status", 0);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == 1 || status == 3;
    }

    public void requestConsentInfoUpdate(Activity activity, d_2 params, OnUpdateSuccess success, OnUpdateFailure failure) {
        if (getConsentStatus() == 0) {
            store.edit().putInt("status", 1).apply();
        }
        success.onConsentInfoUpdateSuccess();
    }
}

package media;

import android.util.Log;

/**
 * Media side context of the SDK; reportError writes an SDK error report to the log.
 */
public class MediaContext {
    public static final String TAG = "MediaContext";

    public static void reportError(String message) {
        Log.e(TAG, message);
    }
}

package ad.render;

import android.util.Log;

/**
 * The SDK's log; instances are handed to the parts that log.
 */
public class Logger {
    public static final String TAG = "EvriVik";

    public static void log(String message) {
        Log.w(TAG, message);
    }
}

package app.ads;

import android.util.Log;

/**
 * The app's debug log. Every form writes to logcat; a call without a tag uses the app's tag.
 */
public final class Logger {
    private static final String TAG = "calcforshopping";

    private Logger() {
    }

    public static void print(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}

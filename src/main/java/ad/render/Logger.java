package ad.render;

import android.util.Log;

/**
 * The SDK's debug log. Its instances are handed to players and loaders as their media context.
 */
public final class Logger {
    public static void log(String message) {
        Log.d("Logger", message);
    }
}

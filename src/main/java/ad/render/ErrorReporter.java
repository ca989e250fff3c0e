/*
 * Sends caught exceptions to a remote log: report packs the exception text and stack trace into a
 * map, and send, if the current SDK config enables logging, posts a LogUploadTask to a background
 * handler thread. Failures while posting are swallowed.
 */
package ad.render;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;

import config.SdkConfig;
import resource.ConfigData;
import resource.ConfigHolder;

public abstract class ErrorReporter {
    public static HandlerThread handlerThread;
    public static Handler handler;
    public static final Object lock = new Object();

    public static void report(Throwable e) {
        HashMap<Object, Object> event = new HashMap<>();
        event.put("err", e.toString());
        event.put("st", Log.getStackTraceString(e));
        send(event);
    }

    public static void send(HashMap event) {
        // The class-wide lock serializes senders, so the handler thread and handler are created
        // once even when errors arrive from several threads.
        synchronized (lock) {

            PlayerContext playerContext = Sdk.getInstance().playerContext;
            ConfigHolder configHolder = playerContext.configHolder;
            ConfigData configData;
            synchronized (configHolder.lock) {
                // Only the reference is read under the holder's lock; the config fields are read
                // after it is released.
                configData = configHolder.current;
            }
            SdkConfig config = configData.sdkConfig;
            // send logs only when error logging is enabled
            if (config == null || !config.enabled) {
                return;
            }

            try {
                // the upload thread and its handler are created on first use
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("com.five_corp.ad.z");
                    handlerThread.start();
                }
                if (handler == null) {
                    handler = new Handler(handlerThread.getLooper());
                }
                handler.post(new LogUploadTask(event));
            }
            catch (Throwable e) {
                // do not report errors of error reporter
            }
        }
    }
}

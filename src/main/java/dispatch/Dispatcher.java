package dispatch;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread that downloads movies into their cache files while players read them.
 */
public final class Dispatcher {
    public final HandlerThread thread;
    public final Handler handler;

    public Dispatcher() {
        thread = new HandlerThread("Dispatcher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}

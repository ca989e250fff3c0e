package dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

import request.RequestController;

/**
 * The thread that downloads movies into their cache files while players read them.
 */
public final class Dispatcher {
    public final HandlerThread thread;
    public final Handler handler;
    /** downloads paused until their reader starts; used on the dispatcher thread only */
    public final ArrayList<RequestController> paused = new ArrayList<>();

    public Dispatcher() {
        thread = new HandlerThread("Dispatcher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}

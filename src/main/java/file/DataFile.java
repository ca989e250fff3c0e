package file;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.RandomAccessFile;

/**
 * An open cache file, read on its own thread by ReadTask and closed by ReleaseRunnable.
 */
public final class DataFile {
    public interface ReadCallback {
        /** length is the count of bytes read into buffer, or -1 at the end of the file or on failure */
        void onDataRead(DataFile dataFile, byte[] buffer, int length);
    }

    public final RandomAccessFile data;
    public final ReadCallback callback;
    public final HandlerThread thread;
    public final Handler handler;

    public DataFile(RandomAccessFile data, ReadCallback callback) {
        this.data = data;
        this.callback = callback;
        this.thread = new HandlerThread("Releaser" + System.identityHashCode(this));
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }
}

/*
 * Close errors are ignored; quit() then stops the reader thread's looper and drops any reads still
 * queued behind this task.
 */
package file;

import java.io.IOException;

/**
 * Closes the file and ends its reader thread.
 */
public final class ReleaseRunnable implements Runnable {
    public final DataFile dataFile;

    public ReleaseRunnable(DataFile dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public final void run() {
        try {
            dataFile.data.close();
        } catch (IOException ignored) {
        }
        dataFile.thread.quit();
    }
}

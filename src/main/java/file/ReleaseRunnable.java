package file;

import java.io.IOException;

/**
 * Closes the file and ends its reader thread.
 */
public final class ReleaseRunnable implements Runnable {
    public final Releaser releaser;

    public ReleaseRunnable(Releaser releaser) {
        this.releaser = releaser;
    }

    @Override
    public final void run() {
        try {
            releaser.data.close();
        } catch (IOException ignored) {
        }
        releaser.thread.quit();
    }
}

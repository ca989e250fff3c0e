package file;

import java.io.IOException;

/**
 * Reads up to length bytes at the file's position and hands them to the read callback.
 */
public final class ReadTask implements Runnable {
    public final Releaser releaser;
    public final int length;

    public ReadTask(Releaser releaser, int length) {
        this.releaser = releaser;
        this.length = length;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[length];
        int read = 0;
        try {
            while (read < length) {
                int n = releaser.data.read(buffer, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read == 0 && length > 0) {
                read = -1;
            }
        } catch (IOException e) {
            read = -1;
        }
        releaser.callback.onDataRead(releaser, buffer, read);
    }
}

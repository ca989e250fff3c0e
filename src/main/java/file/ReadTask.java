/*
 * Keeps reading until the buffer holds length bytes or the file ends, so one short read does not
 * stop it early.
 */
package file;

import java.io.IOException;

/**
 * Reads up to length bytes at the file's position and hands them to the read callback.
 */
public final class ReadTask implements Runnable {
    public final DataFile dataFile;
    public final int length;

    public ReadTask(DataFile dataFile, int length) {
        this.dataFile = dataFile;
        this.length = length;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[length];
        int read = 0;
        try {
            while (read < length) {
                int n = dataFile.data.read(buffer, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Zero bytes read for a positive length is reported as -1; a length of 0 gives 0, and
            // an IOException discards any bytes already read.
            if (read == 0 && length > 0) {
                read = -1;
            }
        } catch (IOException e) {
            read = -1;
        }
        dataFile.callback.onDataRead(dataFile, buffer, read);
    }
}

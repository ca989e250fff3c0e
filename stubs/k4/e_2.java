/*
 * Stand-in for the HTTP/2 library's buffered byte source (an outside library that is not served):
 * only the member that PushObserver calls, reading from a plain InputStream.
 */
package k4;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class e_2 {
    private final InputStream in;

    public e_2(InputStream in) {
        this.in = in;
    }

    /** Reads and discards byteCount bytes; fails if the source ends first. */
    public void skip(long byteCount) throws IOException {
        while (byteCount > 0) {
            long skipped = in.skip(byteCount);
            if (skipped <= 0) {
                if (in.read() == -1) throw new EOFException();
                skipped = 1;
            }
            byteCount -= skipped;
        }
    }
}

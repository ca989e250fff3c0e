/*
 * Checks several small types, each test on its own: Settings2 merging, PushObserver.NONE with
 * StreamResetException, Closeables.closeSuppressed, and two one-line values.
 */
package app.http2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

import app.bridge.UnknownFieldException;
import okio.Buffer;
import util.Closeables;
import util.numeric.LongBitsConverter;

/** HTTP/2 support types and the small utilities beside them. */
public class SmallTypesTest {

    @Test
    public void settingsMergeOnlyWhatTheOtherSet() {
        // set returns the settings, so calls chain; per the getters below, id 1 is the header
        // table size, 7 the initial window size and 4 the max concurrent streams.
        Settings2 mine = new Settings2().set(1, 4096).set(7, 100);
        // An unset max concurrent streams reads as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, mine.getMaxConcurrentStreams());
        // Mine holds {1, 7} and the other {7, 4, 99}; after the merge, 7 is overwritten and 4
        // added, but 99 is not kept, so size is 3.
        mine.merge(new Settings2().set(7, 200).set(4, 10).set(99, 1));
        assertEquals(4096, mine.getHeaderTableSize());
        assertEquals(200, mine.getInitialWindowSize());
        assertEquals(10, mine.getMaxConcurrentStreams());
        // Id 5 is unset, so the passed default comes back.
        assertEquals(16384, mine.getMaxFrameSize(16384));
        assertEquals(3, mine.size());
        assertFalse(mine.isSet(5));
    }

    @Test
    public void noPushObserverSkipsThePushedBytes() throws IOException {
        Buffer pushed = new Buffer().write(new byte[] {1, 2, 3, 4, 5});
        // NONE consumes the 3 announced bytes and returns true, so the next byte read is 4.
        assertTrue(PushObserver.NONE.onData(3, pushed, 3, true));
        assertEquals(4, pushed.readByte());
        StreamResetException reset = new StreamResetException(ErrorCode.CANCEL);
        assertEquals("stream was reset: CANCEL", reset.getMessage());
        assertSame(ErrorCode.CANCEL, reset.errorCode);
    }

    @Test
    public void closeSuppressedKeepsTheFirstError() {
        IOException first = new IOException("first");
        IOException closing = new IOException("closing");
        Closeable failing = () -> { throw closing; };
        // With a cause given, the close failure is attached to it as suppressed; with null, the
        // close failure itself is thrown.
        Closeables.closeSuppressed(failing, first);
        assertArrayEquals(new Throwable[] {closing}, first.getSuppressed());
        try {
            Closeables.closeSuppressed(failing, null);
            fail();
        } catch (Throwable thrown) {
            assertSame(closing, thrown);
        }
    }

    @Test
    public void smallValues() {
        // Checks the IEEE 754 bit pattern of 1.0.
        assertEquals(0x3FF0000000000000L, LongBitsConverter.toLongBits(1.0));
        assertEquals("An unknown field for index 7", new UnknownFieldException(7).getMessage());
    }
}

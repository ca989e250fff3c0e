/*
 * Holds the state of one load: the content request, the byte buffer, parsed track formats, the
 * lifecycle state and the two sample queues. State starts at PREPARE, becomes DATA once formats
 * are parsed and ERROR after any failure, after which data callbacks return early. Each queue is
 * guarded by its own lock object, shared by the poll methods and DataReadCallback.
 */
package media.cache.loader;

import java.util.ArrayDeque;

import util.ByteReader;

public final class LoaderSession {
    public ContentRequest request;
    public ByteReader buffer;
    public TrackFormats formats;
    static final int STATE_PREPARE = 1;
    static final int STATE_DATA = 2;
    static final int STATE_ERROR = 3;
    public int state = STATE_PREPARE;
    public boolean hasSecondaryFormat;
    public Object audioLock = new Object();
    public ArrayDeque<Chunk> audioChunks = new ArrayDeque<>();
    public Object videoLock = new Object();
    public ArrayDeque<Chunk> videoChunks = new ArrayDeque<>();
}

/*
 * Abstract holder for one media sample's bytes, read position, time and flags, queued per track in
 * LoaderSession and handed out by the poll methods.
 */
package media.cache.loader;

public abstract class Chunk {
    public byte[] data;
    public int length;
    public int position;
    public long timeUs;
    public int flags;
    public boolean endOfStream;
}

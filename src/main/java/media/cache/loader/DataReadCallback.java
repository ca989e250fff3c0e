/*
 * Consumes one block of downloaded bytes for the current session: it copies them into the session
 * buffer, then, while preparing, walks top-level box headers until the movie box can be parsed,
 * and once in the data state extracts samples into the audio and video queues. Box-walking state
 * lives in the session's reader, so a header or body cut off at the end of the buffered data is
 * resumed on the next call instead of being re-read. Stale data from a replaced request, data for
 * a failed session and a non-positive size are handled before any bytes are read.
 */
package media.cache.loader;

import android.media.MediaFormat;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import common.States;

import util.ByteReader;
import common.Result;

import player.FormatChange;
import player.MoviePlayer;

import callback.Callback;

import java.util.ArrayList;
import java.util.Arrays;

public final class DataReadCallback implements Callback {
    public final CacheLoader owner;
    public final Loader expectedSource;
    public final int size;
    public final int offset;
    public final int resourceOffset;
    public final byte[] data;

    public DataReadCallback(CacheLoader owner, Loader expectedSource, int size, int offset, int resourceOffset, byte[] data) {
        this.owner = owner;
        this.expectedSource = expectedSource;
        this.size = size;
        this.offset = offset;
        this.resourceOffset = resourceOffset;
        this.data = data;
    }

    @Override
    public final void invoke(Object o) {
        final LoaderSession session = (LoaderSession)o;
        if (session.state == LoaderSession.STATE_ERROR) {
            return;
        }
        // A request replaced by a new PrepareCallback can still deliver; comparing by identity
        // drops its bytes.
        if (session.request != expectedSource) {
            // Data from a request that is no longer the session's current one is ignored.
            return;
        }

        if (size <= 0) {
            // fail with an exception
            LoadException exception = new LoadException(
                    ErrorCode.LOADER_INVALID_DATA_SIZE, String.format(
                    "onLoadNewData: offsetFromStartByteInclusive: %d, size: %d, offsetFromResourceFileHead: %d",
                    offset, size, resourceOffset));
            owner.failWithError(session, exception);
            return;
        }

        // A failed copy ends the session before any parsing sees partial bytes.
        Result result = session.buffer.readRange(data, offset, size, resourceOffset);
        if (!result.success) {
            owner.failWithError(session, result.error);
            return;
        }

        if (session.state == LoaderSession.STATE_PREPARE) {
            TrackState trackState = session.formats;
            ByteReader buffer = session.buffer;
            boolean prepared;
            if (!trackState.prepared) {
                if (trackState.boxReader == null) {
                    // Created once per session and kept in the track state, so its step and header
                    // fields persist between data callbacks.
                    trackState.boxReader = new BoxParser.BoxReader(buffer, trackState);
                }
                BoxParser.BoxReader reader = trackState.boxReader;
                // Walk the box headers until the buffered data runs out.
                readBoxes:
                while (true) {
                    ByteReader source = reader.buffer;
                    switch (States.ordinal(reader.step)) {
                        case 0: {
                            // 32-bit box size, read as unsigned
                            reader.headerLength = 0L;
                            // Too few bytes for the size field: leave the loop and wait for more
                            // data, keeping the current step.
                            if (source.limit < source.position + 4) {
                                break readBoxes;
                            }
                            int size32 = source.readInt();
                            long boxSize = size32;
                            if (size32 < 0) {
                                // Java ints are signed, so a size with the top bit set comes back
                                // negative; adding 2^32 restores the unsigned value, e.g. -1
                                // becomes 4294967295.
                                boxSize += 4294967296L;
                            }
                            reader.boxSize = boxSize;
                            // The step value is passed through States.ordinal, so it is not the
                            // case label itself.
                            reader.step = 2;
                            reader.headerLength += 4L;
                            break;
                        }
                        case 1: {
                            // box type
                            if (source.limit < source.position + 4) {
                                break readBoxes;
                            }
                            source.read(reader.boxType);
                            reader.step = 3;
                            reader.headerLength += 4L;
                            break;
                        }
                        case 2: {
                            // 64-bit box size when the 32-bit size is 1
                            long boxSize = reader.boxSize;
                            // A size of 0 moves to the body step and stops walking on this call.
                            if (boxSize == 0L) {
                                reader.step = 4;
                                break readBoxes;
                            }
                            // Only a size of 1 means an 8-byte extended size follows; any other
                            // value is already the real box size.
                            if (boxSize != 1L) {
                                reader.step = 4;
                                break;
                            }
                            if (source.limit < source.position + 8) {
                                break readBoxes;
                            }
                            reader.boxSize = source.readLong();
                            reader.step = 4;
                            reader.headerLength += 8L;
                            break;
                        }
                        case 3: {
                            // user type of a uuid box
                            if (!Arrays.equals(reader.boxType, BoxParser.UuidBox.TYPE)) {
                                reader.step = 5;
                                break;
                            }
                            byte[] userType = reader.userType;
                            if (source.limit < source.position + userType.length) {
                                break readBoxes;
                            }
                            source.read(userType);
                            reader.step = 5;
                            // The 16 user-type bytes count toward the header so the body length
                            // below excludes them.
                            reader.headerLength += 16L;
                            break;
                        }
                        case 4: {
                            // box body: parse the movie box, skip any other
                            long bodyLength = reader.boxSize - reader.headerLength;
                            // Rejects a size smaller than its own header and a body whose end
                            // would not fit in an int position.
                            if (bodyLength < 0L || bodyLength > (long) Integer.MAX_VALUE - source.position) {
                                break readBoxes;
                            }
                            int boxEnd = (int) (source.position + bodyLength);
                            if (Arrays.equals(reader.boxType, BoxParser.BOX_TYPES.get(BoxParser.MovieBox.class))) {
                                // The movie box is parsed only once all of it is buffered, so the
                                // parser never reads past the data received.
                                if (source.limit < boxEnd) {
                                    break readBoxes;
                                }
                                try {
                                    BoxParser.parse(source, reader.boxSize, reader.boxType, reader.userType, (int) reader.headerLength, reader.context);
                                } catch (BoxParser.ParseException e) {
                                    // an unparsable movie box fails the session
                                    owner.failWithError(session, new LoadException(ErrorCode.PLAYER_PARSING_CONTAINER_MALFORMED, null, e, null));
                                }
                                // Walking stops after the movie box whether parsing succeeded or
                                // failed; readiness is read from the track state below.
                                break readBoxes;
                            }
                            if (source.limit < boxEnd) {
                                break readBoxes;
                            }
                            // Any other box is skipped by seeking past its body, and the step is
                            // reset so the loop reads the next box's header.
                            source.seek(boxEnd);
                            reader.step = 1;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // The flag is read from the track state, which the box walk above does not set
                // directly.
                prepared = trackState.prepared;
            } else {
                prepared = true;
            }
            if (prepared) {
                // Setting DATA here lets the block below pull samples from the same buffered bytes
                // in this very call.
                session.state = LoaderSession.STATE_DATA;
                MediaFormat format = session.formats.getPrimaryFormat();
                MediaFormat secondaryFormat = session.formats.getSecondaryFormat();
                // Absence of a secondary format is recorded so later code can tell single-track
                // content apart.
                session.hasSecondaryFormat = secondaryFormat != null;
                MoviePlayer player = (MoviePlayer) owner.eventSink;
                player.postAction(new FormatChange(player, format, secondaryFormat));
            }
        }

        if (session.state == LoaderSession.STATE_DATA) {
            ArrayList<Chunk> videoSamples = new ArrayList<>();
            ArrayList<Chunk> audioSamples = new ArrayList<>();
            // Samples are gathered into local lists first so each queue lock is held only for the
            // bulk add that the poll methods contend with.
            BoxParser.readSamples(session.buffer, session.formats.boxReader, videoSamples, audioSamples);
            synchronized (session.videoLock) {
                session.videoChunks.addAll(videoSamples);
            }
            synchronized (session.audioLock) {
                session.audioChunks.addAll(audioSamples);
            }
            // A player stalled for want of these samples carries on.
            ((MoviePlayer) owner.eventSink).onDataLoaded();
        }
    }
}

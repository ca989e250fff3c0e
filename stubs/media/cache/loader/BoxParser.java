/*
 * Stand-in for the SDK's MP4 demuxer. It reads only what a plain progressive MP4 needs to be
 * played: in moov, for each video ('vide') and sound ('soun') trak, the time scale (mdhd), the
 * first sample entry (stsd: codec, size or channels and rate) and the sample tables (stts, stsz,
 * stsc, stco/co64, stss). No codec-specific data is extracted, and fragmented files, edit lists
 * and composition offsets are not handled.
 */
package media.cache.loader;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ByteReader;

/**
 * Turns a moov box held in a ByteReader into per-track sample tables, then hands samples out as
 * their bytes arrive. parse walks the moov's children, recursing through mdia, minf and stbl
 * inside each trak. It keeps the first 'vide' and the first 'soun' track on the TrackState's
 * BoxReader, sets the formats from them and marks the state prepared, so it must run before
 * readSamples. readSamples then copies out each next sample whose offset plus size is at most the
 * buffer's limit and advances Track.next, so repeated calls as more data loads never hand out a
 * sample twice.
 */
public final class BoxParser {
    public static final Map<Class, byte[]> BOX_TYPES = new HashMap<>();

    static {
        ByteMapHelper.putEncoded("moov", (HashMap) BOX_TYPES, MovieBox.class, "uuid", UuidBox.class);
    }

    public static final class MovieBox {
    }

    public static final class UuidBox {
        public static final byte[] TYPE = BOX_TYPES.get(UuidBox.class);
    }

    public static final class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /** Where the box-header scan of a resource stands, and the tracks found in its moov. */
    public static final class BoxReader {
        public final ByteReader buffer;
        public final Object context;
        public int step = 1;
        public long headerLength;
        public long boxSize;
        public final byte[] boxType = new byte[4];
        public final byte[] userType = new byte[16];
        public Track video;
        public Track audio;

        public BoxReader(ByteReader buffer, Object context) {
            this.buffer = buffer;
            this.context = context;
        }
    }

    /** One track's sample table; next is the first sample not yet handed out. */
    public static final class Track {
        public MediaFormat format;
        public long timescale = 1;
        public long[] offsets;
        public int[] sizes;
        public long[] timesUs;
        public boolean[] sync;
        public int next;
    }

    public static final class Sample extends Chunk {
    }

    /**
     * Parses the moov body at the buffer's position; context is the loader's TrackState, which gets
     * the formats (video primary, audio secondary) and is marked prepared.
     */
    public static void parse(ByteReader source, long boxSize, byte[] boxType, byte[] userType, int headerLength, Object context) throws ParseException {
        if (!"moov".equals(new String(boxType, StandardCharsets.US_ASCII))) {
            throw new ParseException("not a movie box");
        }
        TrackState state = (TrackState) context;
        int start = source.position;
        int end = (int) (start - headerLength + boxSize);
        for (int pos = start; pos + 8 <= end; pos += size(source.data, pos)) {
            if (size(source.data, pos) < 8) {
                throw new ParseException("bad box size at " + pos);
            }
            if (type(source.data, pos).equals("trak")) {
                Track track = new Track();
                String handler = parseTrak(source.data, pos + 8, pos + size(source.data, pos), track);
                if ("vide".equals(handler) && state.boxReader.video == null) {
                    state.boxReader.video = track;
                } else if ("soun".equals(handler) && state.boxReader.audio == null) {
                    state.boxReader.audio = track;
                }
            }
        }
        if (state.boxReader.video == null) {
            throw new ParseException("no video track");
        }
        TrackFormats formats = (TrackFormats) state;
        formats.primaryFormat = state.boxReader.video.format;
        formats.secondaryFormat = state.boxReader.audio == null ? null : state.boxReader.audio.format;
        source.seek(end);
        state.prepared = true;
    }

    /**
     * Adds to video and audio, in order, each sample that is now wholly loaded; an empty sample
     * marked end of stream follows the last one of a track.
     */
    public static void readSamples(ByteReader source, BoxReader reader, List<Chunk> video, List<Chunk> audio) {
        readSamples(source, reader.video, video);
        if (reader.audio != null) {
            readSamples(source, reader.audio, audio);
        }
    }

    private static void readSamples(ByteReader source, Track track, List<Chunk> out) {
        int n = track.sizes.length;
        while (track.next < n && track.offsets[track.next] + track.sizes[track.next] <= source.limit) {
            int i = track.next++;
            Sample sample = new Sample();
            sample.length = track.sizes[i];
            sample.data = new byte[sample.length];
            System.arraycopy(source.data, (int) track.offsets[i], sample.data, 0, sample.length);
            sample.timeUs = track.timesUs[i];
            sample.flags = track.sync == null || track.sync[i] ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            out.add(sample);
            if (track.next == n) {
                Sample end = new Sample();
                end.data = new byte[0];
                end.timeUs = sample.timeUs;
                end.endOfStream = true;
                out.add(end);
            }
        }
    }

    private static String parseTrak(byte[] d, int start, int end, Track track) throws ParseException {
        String handler = null;
        int[] sttsCounts = {}, sttsDeltas = {}, stscFirst = {}, stscPer = {}, syncSamples = null;
        long[] chunkOffsets = {};
        boolean table = false;
        for (int pos = start; pos + 8 <= end; pos += size(d, pos)) {
            int size = size(d, pos);
            if (size < 8 || pos + size > end) {
                throw new ParseException("bad box size at " + pos);
            }
            String type = type(d, pos);
            int body = pos + 12; // after the full box version and flags
            switch (type) {
                case "mdia": case "minf": case "stbl": {
                    String inner = parseTrak(d, pos + 8, pos + size, track);
                    handler = inner != null ? inner : handler;
                    break;
                }
                case "mdhd":
                    track.timescale = u32(d, body + (d[pos + 8] == 1 ? 16 : 8));
                    break;
                case "hdlr":
                    handler = type(d, body);
                    break;
                case "stsd":
                    track.format = sampleEntry(d, body + 4);
                    break;
                case "stts": {
                    int n = (int) u32(d, body);
                    sttsCounts = new int[n];
                    sttsDeltas = new int[n];
                    for (int i = 0; i < n; i++) {
                        sttsCounts[i] = (int) u32(d, body + 4 + 8 * i);
                        sttsDeltas[i] = (int) u32(d, body + 8 + 8 * i);
                    }
                    break;
                }
                case "stsz": {
                    int fixed = (int) u32(d, body);
                    int n = (int) u32(d, body + 4);
                    track.sizes = new int[n];
                    table = true;
                    for (int i = 0; i < n; i++) {
                        track.sizes[i] = fixed != 0 ? fixed : (int) u32(d, body + 8 + 4 * i);
                    }
                    break;
                }
                case "stsc": {
                    int n = (int) u32(d, body);
                    stscFirst = new int[n];
                    stscPer = new int[n];
                    for (int i = 0; i < n; i++) {
                        stscFirst[i] = (int) u32(d, body + 4 + 12 * i);
                        stscPer[i] = (int) u32(d, body + 8 + 12 * i);
                    }
                    break;
                }
                case "stco": case "co64": {
                    boolean wide = type.equals("co64");
                    chunkOffsets = new long[(int) u32(d, body)];
                    for (int i = 0; i < chunkOffsets.length; i++) {
                        chunkOffsets[i] = wide ? (u32(d, body + 4 + 8 * i) << 32) | u32(d, body + 8 + 8 * i) : u32(d, body + 4 + 4 * i);
                    }
                    break;
                }
                case "stss": {
                    syncSamples = new int[(int) u32(d, body)];
                    for (int i = 0; i < syncSamples.length; i++) {
                        syncSamples[i] = (int) u32(d, body + 4 + 4 * i);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (table) {
            buildTable(track, sttsCounts, sttsDeltas, stscFirst, stscPer, chunkOffsets, syncSamples);
        }
        return handler;
    }

    private static void buildTable(Track track, int[] sttsCounts, int[] sttsDeltas, int[] stscFirst, int[] stscPer, long[] chunkOffsets, int[] syncSamples) throws ParseException {
        int n = track.sizes.length;
        track.offsets = new long[n];
        track.timesUs = new long[n];
        // offsets: the samples of each chunk follow one another from the chunk's offset
        int sample = 0;
        for (int chunk = 0; chunk < chunkOffsets.length && sample < n; chunk++) {
            int per = 1;
            for (int e = 0; e < stscFirst.length && stscFirst[e] <= chunk + 1; e++) {
                per = stscPer[e];
            }
            long offset = chunkOffsets[chunk];
            for (int k = 0; k < per && sample < n; k++, sample++) {
                track.offsets[sample] = offset;
                offset += track.sizes[sample];
            }
        }
        if (sample < n) {
            throw new ParseException("sample table without offsets for every sample");
        }
        long ticks = 0;
        sample = 0;
        for (int e = 0; e < sttsCounts.length; e++) {
            for (int k = 0; k < sttsCounts[e] && sample < n; k++, sample++) {
                track.timesUs[sample] = ticks * 1000000L / track.timescale;
                ticks += sttsDeltas[e];
            }
        }
        if (syncSamples != null) {
            track.sync = new boolean[n];
            for (int s : syncSamples) {
                if (s >= 1 && s <= n) {
                    track.sync[s - 1] = true;
                }
            }
        }
    }

    private static MediaFormat sampleEntry(byte[] d, int entry) {
        String fourcc = type(d, entry);
        switch (fourcc) {
            case "mp4a":
                return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) (u32(d, entry + 32) >>> 16), u16(d, entry + 24));
            case "avc1": case "avc3":
                return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, u16(d, entry + 32), u16(d, entry + 34));
            case "hvc1": case "hev1":
                return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, u16(d, entry + 32), u16(d, entry + 34));
            default:
                // unknown codecs keep their sample entry type as the MIME subtype
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, "application/x-" + fourcc.trim());
                return format;
        }
    }

    private static int size(byte[] d, int pos) {
        return (int) u32(d, pos);
    }

    private static String type(byte[] d, int pos) {
        return new String(d, pos + 4, 4, StandardCharsets.US_ASCII);
    }

    private static long u32(byte[] d, int pos) {
        return ((d[pos] & 0xffL) << 24) | ((d[pos + 1] & 0xff) << 16) | ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
    }

    private static int u16(byte[] d, int pos) {
        return ((d[pos] & 0xff) << 8) | (d[pos + 1] & 0xff);
    }
}

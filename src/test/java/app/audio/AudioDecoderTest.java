/*
 * Tests AudioDecoder on the Robolectric main looper. A codec registered with ShadowMediaCodec
 * copies each input to its output, and an AudioTrack listener collects every written PCM byte into
 * pcm. The first test queues four chunks, starts the decoder and moves the playback position with
 * update. It then checks which frames reached the track and the time of the held output sample.
 * The second test checks that a six-channel format yields a six-channel track.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import media.cache.loader.Chunk;
import media.cache.loader.SampleStream;

@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {
    /**
     * The track's listener writes here from the audio thread while awaitPcm reads on the test
     * thread, so both sides lock on pcm.
     */
    final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    @Test
    public void playsDecodedAudioOneSecondAheadOfThePosition() throws Exception {
        // the stand-in codec outputs each input unchanged
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (pcm) {
                pcm.write(data, 0, data.length);
            }
        });
        Looper looper = Looper.getMainLooper();
        SampleStream session = new SampleStream(new SampleQueue(), new SampleQueue());
        PlaybackController controller = new PlaybackController(looper, session, null);
        AudioDecoder decoder = new AudioDecoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2), looper, controller);
        // Times are in microseconds, and chunk i is filled with byte i+1 so each frame can be told
        // apart in the PCM. After update(0), frames 1 and 2 (0 and 500000) are written and 1500000
        // is held; after update(1000000), frame 3 is written and 2500000 is held.
        long[] times = {0, 500000, 1500000, 2500000};
        for (int i = 0; i < times.length; i++) {
            session.audioQueue.add(chunk(times[i], i + 1));
        }

        decoder.start();
        // Running the looper's queued tasks lets the work posted by start happen before the
        // assertion.
        shadowOf(looper).idle();
        // nothing is played before the first update; the stand-in codec has one buffer in flight
        assertEquals(0L, heldTimeUs(decoder));

        decoder.update(0);
        shadowOf(looper).idle();
        awaitPcm(cat(frame(1), frame(2)));
        assertEquals(1500000L, heldTimeUs(decoder));

        decoder.update(1000000);
        shadowOf(looper).idle();
        awaitPcm(cat(frame(1), frame(2), frame(3)));
        assertEquals(2500000L, heldTimeUs(decoder));

        decoder.stop();
        assertEquals(1, decoder.state);
        assertEquals(null, decoder.renderer);
    }

    @Test
    public void surroundAudioIsPlayedWithAllItsChannels() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // a device's minimum buffer holds whole frames of six 16-bit samples
        ShadowAudioTrack.setMinBufferSize(1200);
        Looper looper = Looper.getMainLooper();
        PlaybackController controller = new PlaybackController(looper, new SampleStream(new SampleQueue(), new SampleQueue()), null);
        AudioDecoder decoder = new AudioDecoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 6), looper, controller);
        decoder.start();
        AudioRenderer renderer = decoder.renderer;
        // The renderer creates its track off the test thread, so this polls up to 5000 times, 2 ms
        // apart, until it exists.
        for (int i = 0; i < 5000 && renderer.audioTrack == null; i++) {
            Thread.sleep(2);
        }
        assertEquals(6, renderer.audioTrack.getChannelCount());
        decoder.stop();
    }

    /**
     * Returns the buffer time of the first pending output of type 1, or -1 when there is none.
     */
    static long heldTimeUs(AudioDecoder decoder) {
        for (AudioDecoder.PendingSample sample : decoder.pendingOutputs) {
            if (sample.type == 1) {
                return sample.buffer.timeUs();
            }
        }
        return -1L;
    }

    /**
     * Polls up to 5000 times with 2 ms sleeps; once enough bytes have arrived it compares the
     * whole buffer, so extra bytes beyond the expected ones also fail.
     */
    void awaitPcm(byte[] expected) throws InterruptedException {
        for (int i = 0; i < 5000; i++) {
            synchronized (pcm) {
                if (pcm.size() >= expected.length) {
                    assertArrayEquals(expected, pcm.toByteArray());
                    return;
                }
            }
            Thread.sleep(2);
        }
        fail("audio not written");
    }

    /**
     * Each chunk carries one 32-byte frame, its length equal to the data length and the given
     * presentation time.
     */
    static Chunk chunk(long timeUs, int fill) {
        Chunk chunk = new Chunk() {
        };
        chunk.data = frame(fill);
        chunk.length = chunk.data.length;
        chunk.timeUs = timeUs;
        return chunk;
    }

    static byte[] frame(int fill) {
        byte[] frame = new byte[32];
        Arrays.fill(frame, (byte) fill);
        return frame;
    }

    /**
     * Joins frames in argument order, giving the exact byte sequence awaitPcm expects.
     */
    static byte[] cat(byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }
}

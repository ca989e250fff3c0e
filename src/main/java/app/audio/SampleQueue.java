/*
 * Buffers audio chunks in two deques: samples not yet handed out, and pendingSamples already
 * handed to the decoder but kept so seek can put them back. add appends a chunk and records its
 * time and end-of-stream flag. dequeueSample moves a chunk from samples to pendingSamples, and
 * clear resets both deques and both trackers.
 */
package app.audio;

import media.cache.loader.Chunk;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class SampleQueue {

	public final ArrayDeque<Chunk> samples;

	public final ArrayDeque<Chunk> pendingSamples;

	public boolean endOfStream;

	public long lastTimeUs;

	public boolean enabled;

	{
		samples = new ArrayDeque<>(); pendingSamples = new ArrayDeque<>();
		endOfStream = false;
		lastTimeUs = 0;
		enabled = true;
	}

	public final void clear() {
		samples.clear(); pendingSamples.clear();
		endOfStream = false;
		lastTimeUs = 0;
	}

	public final void discardBefore(long timeUs) {

		Chunk chunk;
		int i = 0, r;

		for (Iterator it = pendingSamples.iterator(); it.hasNext(); ++i) {
			chunk = (Chunk) it.next();
			// After this loop, i is the index of the first handed-out chunk at or after timeUs, or
			// the deque size if there is none.
			if (chunk.timeUs >= timeUs) break;
		}

		if (i != pendingSamples.size()) {
			for (r = i - 1; r > 0; --r) {
				pendingSamples.pollFirst();
			}
			return;
		}

		i = 0;
		for (Iterator it = samples.iterator(); it.hasNext(); ++i) {
			chunk = (Chunk) it.next();
			if (chunk.timeUs >= timeUs) break;
		}

		if (i == samples.size()) {
			pendingSamples.clear();
			samples.clear();
		} else if (i == 0) {
			for (r = pendingSamples.size(); r > 1; --r) {
				pendingSamples.pollFirst();
			}
		} else {
			pendingSamples.clear();
			for (r = i - 1; r > 0; --r) {
				samples.pollFirst();
			}
		}
	}

	public final void add(Chunk chunk) {
		samples.addLast(chunk);
		lastTimeUs = chunk.timeUs;
		if (chunk.endOfStream) endOfStream = true;
	}

	/**
	 * Example: with pending times 100, 200 and 300, seek(200) moves 300 and then 200 back to the
	 * front of samples and stops at 100, which is dropped; the method returns 200.
	 */
	public final long seek(long timeUs) {

		while (!pendingSamples.isEmpty()) {
			if (timeUs > pendingSamples.peekLast().timeUs) {
				break;
			}
			samples.addFirst(pendingSamples.pollLast());
		}

		pendingSamples.clear();

		// With nothing left to decode, the requested time is returned unchanged.
		return samples.isEmpty()? timeUs : samples.peekFirst().timeUs;
	}

	/**
	 * Every chunk handed out is remembered in pendingSamples so seek can restore it.
	 */
	public final Chunk dequeueSample() {
		Chunk chunk = samples.pollFirst();
		if (null != chunk) {
			pendingSamples.addLast(chunk);
		}
		return chunk;
	}
}

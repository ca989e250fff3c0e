package app.audio;

/**
 * Marker for what an AudioRenderer reports its failures to; AudioDecoder implements it.
 */
public interface DecoderSink {
}

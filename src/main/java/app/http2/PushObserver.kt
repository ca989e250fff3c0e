/*
 * Defines callbacks for pushed streams on an HTTP/2 connection: request headers, response headers,
 * data and reset, each keyed by stream id. NONE is a shared instance that accepts everything and
 * throws away the pushed bytes.
 */
package app.http2

import okio.BufferedSource

interface PushObserver {
    fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, last: Boolean): Boolean

    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        // Exposed as a static field, so Java callers read PushObserver.NONE directly.
        @JvmField
        val NONE: PushObserver = NoOpPushObserver()

        /** Returns true from every callback and skips any pushed data. */
        private class NoOpPushObserver : PushObserver {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean {
                return true
            }

            override fun onResponseHeaders(
                streamId: Int,
                responseHeaders: List<*>,
                last: Boolean
            ): Boolean {
                return true
            }

            override fun onData(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                last: Boolean
            ): Boolean {
                // Skipping advances the source past this stream's bytes, so the data is consumed
                // without being kept.
                source.skip(byteCount.toLong())
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }

        }
    }
}

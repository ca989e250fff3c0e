package app.http2

import java.io.IOException

/**
 * Thrown when a stream is reset.
 */
class StreamResetException
/** The reason why the stream was reset.  */
    (@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")

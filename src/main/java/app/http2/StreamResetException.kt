package app.http2

import app.http2.b_2
import java.io.IOException

/**
 * Thrown when a stream is reset.
 */
class StreamResetException
/** The reason why the stream was reset.  */
    (@JvmField val errorCode: b_2) : IOException("stream was reset: $errorCode")

/*
 * Maps each HTTP/2 error code to the number it carries on the wire.
 */
package app.http2

/** HTTP/2 error codes (RFC 7540, section 7) carried by a stream reset. */
enum class ErrorCode(@JvmField val httpCode: Int) {
    NO_ERROR(0),
    PROTOCOL_ERROR(1),
    INTERNAL_ERROR(2),
    FLOW_CONTROL_ERROR(3),
    SETTINGS_TIMEOUT(4),
    STREAM_CLOSED(5),
    FRAME_SIZE_ERROR(6),
    REFUSED_STREAM(7),
    CANCEL(8),
    COMPRESSION_ERROR(9),
    CONNECT_ERROR(0xa),
    ENHANCE_YOUR_CALM(0xb),
    INADEQUATE_SECURITY(0xc),
    HTTP_1_1_REQUIRED(0xd);

    companion object {
        /**
         * Searches the constants in order; an unlisted code, such as 0xe, gives null.
         */
        @JvmStatic
        fun fromHttp2(code: Int): ErrorCode? = values().find { it.httpCode == code }
    }
}

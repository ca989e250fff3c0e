/*
 * Holds a status code and a body kept either as bytes or as text. text() prefers stored text,
 * otherwise decodes bytes as UTF-8, and returns null when there is no body, as with a redirect or
 * error code.
 */
package fetch;

import evrivik.session.TextCharsets;

public final class ResponseData {
    public byte[] bytes;
    public int code;
    public String text;

    public ResponseData(int code) {
        this(code, null, null);
    }

    public ResponseData(int code, byte[] bytes, String text) {
        this.code = code;
        this.text = text;
        this.bytes = bytes;
    }

    public final String text() {
        if(this.text != null) {
            return this.text;
        } else if (this.bytes != null) {
            return new String(this.bytes, TextCharsets.UTF8);
        } else {
            return null;
        }
    }
}

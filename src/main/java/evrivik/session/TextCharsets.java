/*
 * Shared UTF-8 Charset constant, so callers need not look it up by name.
 */
package evrivik.session;

import java.nio.charset.Charset;

public abstract class TextCharsets {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}

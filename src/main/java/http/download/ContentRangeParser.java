package http.download;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numbers of a Content-Range header, e.g. "bytes 100-199/1000"; a 416 carries only the
 * length after the slash.
 */
public final class ContentRangeParser {
    /** Groups 1 and 2: first and last byte position. */
    public static final Pattern RANGE_PATTERN = Pattern.compile("bytes\\s+(\\d+)-(\\d+)");

    /** Group 1: the whole length. */
    public static final Pattern LENGTH_PATTERN = Pattern.compile("/(\\d+)\\s*$");

    private ContentRangeParser() {
    }

    /** Returns the group as an int, or -1 when the header is null or the group is absent. */
    public static int parseGroup(String header, Pattern pattern, int group) {
        if (header == null) {
            return -1;
        }
        Matcher matcher = pattern.matcher(header);
        if (!matcher.find() || matcher.group(group) == null) {
            return -1;
        }
        try {
            return Integer.parseInt(matcher.group(group));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

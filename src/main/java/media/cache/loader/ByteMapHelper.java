/*
 * Stores two strings as default-charset bytes in a raw HashMap under two Class keys; if both keys
 * are equal, the second string's bytes win.
 */
package media.cache.loader;

import java.util.HashMap;

public abstract class ByteMapHelper {

    public static void putEncoded(String firstValue, HashMap storage, Class firstKey, String secondValue, Class secondKey) {
        ((HashMap<Object, Object>) storage).put(firstKey, firstValue.getBytes());
        ((HashMap<Object, Object>) storage).put(secondKey, secondValue.getBytes());
    }
}

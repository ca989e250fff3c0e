/*
 * Reads a named field from a record, turns a value into a String for a key, and exposes a Source.
 */
package app.bridge;

public interface ValueResolver extends SessionSource {
    Object readValue(SourceRecord sourceRecord, String fieldName);

    String writeValue(RecordKey recordKey, Object value);
}

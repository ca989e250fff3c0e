package app.bridge;

/** Names the record a ValueResolver writes a value for. */
public interface RecordKey {
}

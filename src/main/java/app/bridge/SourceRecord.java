package app.bridge;

/** A record read from a registry source, whose field values a ValueResolver reads. */
public interface SourceRecord {
}

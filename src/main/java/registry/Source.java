package registry;

import app.bridge.SourceConverter;
import meta.SourceField;

import java.util.HashMap;
import java.util.Map;

/** A source of records; it keeps the converter made for each of its fields. */
public final class Source {
    public final String name;
    public final Map<SourceField, SourceConverter> converters = new HashMap<>();

    public Source(String name) {
        this.name = name;
    }
}

package app.bridge;

import meta.SourceField;
import meta.SourceInfo;
import registry.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes and looks up SourceConverters; a source keeps one converter per field once resolved.
 */
public final class MapperSupport {
    private MapperSupport() {
    }

    public static SourceConverter createConverter(SourceInfo info, List fields, List arguments) {
        return new SourceConverter(info, fields, arguments);
    }

    /** A converter over every field of info, values unchanged. */
    public static SourceConverter converterFor(SourceInfo info) {
        return createConverter(info, info.fields, Collections.emptyList());
    }

    /** The source's converter for field, made and kept on first use. */
    public static SourceConverter resolveConverter(Source source, SourceField field) {
        return source.converters.computeIfAbsent(field, f -> createConverter(
                new SourceInfo(source.name, Collections.singletonList(f)), Collections.singletonList(f), Collections.emptyList()));
    }

    /** The source's converter for field, or null if none was made yet. */
    public static SourceConverter findConverter(Source source, SourceField field) {
        return source.converters.get(field);
    }

    /** Converters for each field; with create, missing ones are made, otherwise they are null. */
    public static List convertersFor(Source source, List fields, boolean create) {
        List<SourceConverter> result = new ArrayList<>();
        for (Object field : fields) {
            result.add(create ? resolveConverter(source, (SourceField) field) : findConverter(source, (SourceField) field));
        }
        return result;
    }
}

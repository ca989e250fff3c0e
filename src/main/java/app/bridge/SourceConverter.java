package app.bridge;

import meta.SourceField;
import meta.SourceInfo;

import java.util.List;

/**
 * Converts records of the kind info describes: fields are the fields it covers, in order, and
 * arguments the converters of their values (empty where values pass unchanged).
 */
public final class SourceConverter {
    public final SourceInfo info;
    public final List<SourceField> fields;
    public final List<SourceConverter> arguments;

    public SourceConverter(SourceInfo info, List<SourceField> fields, List<SourceConverter> arguments) {
        this.info = info;
        this.fields = fields;
        this.arguments = arguments;
    }
}

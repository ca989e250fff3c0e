package meta;

import java.util.List;

/** Describes a kind of source record: its name and its fields in order. */
public final class SourceInfo {
    public final String name;
    public final List<SourceField> fields;

    public SourceInfo(String name, List<SourceField> fields) {
        this.name = name;
        this.fields = fields;
    }
}

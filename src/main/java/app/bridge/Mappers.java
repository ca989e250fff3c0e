/*
 * Static entry points for building and looking up SourceConverter instances and their lists. The
 * class holds no state, and every method passes its arguments unchanged to the MapperSupport
 * method of the same name and returns that result. Being abstract, it is not instantiated
 * directly.
 */
package app.bridge;

import meta.SourceField;
import meta.SourceInfo;
import registry.Source;

import java.util.List;

// Source conversion functions
public abstract class Mappers {
    public static final SourceConverter createConverter(SourceInfo sourceInfo, List fields, List arguments) {
        return MapperSupport.createConverter(sourceInfo, fields, arguments);
    }

    public static final SourceConverter resolveConverter(Source source, SourceField sourceField) {
        return MapperSupport.resolveConverter(source, sourceField);
    }

    public static final SourceConverter converterFor(SourceInfo sourceInfo) {
        return MapperSupport.converterFor(sourceInfo);
    }

    public static final SourceConverter findConverter(Source source, SourceField sourceField) {
        return MapperSupport.findConverter(source, sourceField);
    }

    /**
     * create is passed through unchanged; its meaning is set by MapperSupport.
     */
    public static final List convertersFor(Source source, List fields, boolean create) {
        return MapperSupport.convertersFor(source, fields, create);
    }
}

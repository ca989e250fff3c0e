package loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The cached ad list: the ads, what is known of each content, and the list's attributes.
 */
public final class SourceData {
    public final ArrayList adInfos;
    public final HashMap contentMap;
    public final Map attributes;

    public SourceData(ArrayList adInfos, HashMap contentMap, Map attributes) {
        this.adInfos = adInfos;
        this.contentMap = contentMap;
        this.attributes = attributes;
    }
}

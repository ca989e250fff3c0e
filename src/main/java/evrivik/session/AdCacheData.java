/*
 * Immutable holder bundling two key-indexed maps with an SdkConfig. The maps are stored by
 * reference, so later changes to the HashMaps passed in show through.
 */
package evrivik.session;

import config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public final class AdCacheData {
    public final Map viewsByKey;
    public final Map urlsByKey;
    public final SdkConfig settings;

    public AdCacheData(HashMap viewsByKey, HashMap urlsByKey, SdkConfig settings) {
        this.viewsByKey = viewsByKey;
        this.urlsByKey = urlsByKey;
        this.settings = settings;
    }
}

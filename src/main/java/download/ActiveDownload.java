package download;

import fetch.WeakSource;
import files.FileResolver;
import media.MediaContext;
import model.Asset;
import model.Item;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The prefetch of one item's assets: those still to fetch, those being fetched and those that
 * failed, with the errors collected for the report.
 */
public final class ActiveDownload {
    public final WeakSource source;
    public final FileResolver resolver;
    public final ArrayDeque<Asset> pending;
    public final Set<Asset> inProgress = new HashSet<>();
    public final Set<Asset> failed = new HashSet<>();
    public final String adId;
    public boolean errorReported;
    public Map<Asset, List<String>> errorLog;
    public int failureCount;

    public ActiveDownload(WeakSource source, FileResolver resolver, ArrayList<Asset> assets, MediaContext context) {
        this.source = source;
        this.resolver = resolver;
        this.pending = new ArrayDeque<>(assets);
        Item item = source.resolve();
        this.adId = item != null ? item.id : null;
    }
}

package ad.render;

import java.io.File;

import cache.CacheStore;
import model.Asset;

/** The cache files of ad assets in one directory. */
public final class MovieCache {
    public final File directory;

    public MovieCache(File directory) {
        this.directory = directory;
    }

    public CacheStore get(Asset asset) {
        return new CacheStore(new File(directory, Integer.toHexString(asset.url.hashCode())));
    }

    /** Drops the asset's cached file, and any partial download of it. */
    public void remove(Asset asset) {
        CacheStore store = get(asset);
        store.file.delete();
        store.partFile.delete();
    }
}

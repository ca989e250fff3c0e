package ad.render;

import java.io.File;

import cache.CacheStore;
import files.FileResolver;
import model.Asset;

/** The cache files of ad assets in one directory, named as the prefetch names them. */
public final class MovieCache extends FileResolver {
    public MovieCache(File directory) {
        super(directory);
    }

    public CacheStore get(Asset asset) {
        return cacheFor(asset);
    }

    /** Drops the asset's cached file, and any partial download of it. */
    public void remove(Asset asset) {
        CacheStore store = get(asset);
        store.file.delete();
        store.partFile.delete();
    }
}

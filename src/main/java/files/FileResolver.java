package files;

import cache.CacheStore;
import model.Asset;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Maps each asset to its cache file in one directory; the file name is the SHA-256 of the URL.
 */
public class FileResolver {
    public final File directory;

    public FileResolver(File directory) {
        this.directory = directory;
    }

    public CacheStore cacheFor(Asset asset) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(asset.url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new CacheStore(new File(this.directory, name.toString()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

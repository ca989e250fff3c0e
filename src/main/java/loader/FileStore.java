package loader;

import java.io.File;

/**
 * The SDK's files, by name, in one directory.
 */
public final class FileStore {
    public final File dir;

    public FileStore(File dir) {
        this.dir = dir;
    }

    public boolean delete(String name) {
        return new File(this.dir, name).delete();
    }
}

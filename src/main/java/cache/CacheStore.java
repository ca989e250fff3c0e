package cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import file.Releaser;
import common.Result;

/**
 * One cached asset on disk. A download writes partFile and renames it to file when complete, so
 * the asset is ready once file exists.
 */
public final class CacheStore {
    public final File file;
    public final File partFile;

    public CacheStore(File file) {
        this.file = file;
        this.partFile = new File(file.getPath() + ".part");
    }

    public final boolean isReady() {
        return file.isFile();
    }

    /** The size of the complete file. */
    public final Result<Integer, LoadException> load() {
        if (!file.isFile()) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, "not cached: " + file));
        }
        return Result.success((int) file.length());
    }

    /** Opens the complete file, or the partial one while it downloads, for reads from offset. */
    public final Result<Releaser, LoadException> open(int offset, Releaser.ReadCallback callback) {
        try {
            RandomAccessFile data = new RandomAccessFile(isReady() ? file : partFile, "r");
            data.seek(offset);
            return Result.success(new Releaser(data, callback));
        } catch (IOException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, null, e, null));
        }
    }
}

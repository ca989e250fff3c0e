package cache;

import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import file.DataFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The cache file of one asset. A download writes to a ".part" file beside it, which becomes the
 * cache file when the download completes, so a partial file is where the next download resumes.
 */
public final class CacheStore {
    public final File file;
    public final File partFile;

    public CacheStore(File file) {
        this.file = file;
        this.partFile = new File(file.getPath() + ".part");
    }

    /** True while the asset is not (completely) in the cache, so it has to be downloaded. */
    public boolean isStale() {
        return !this.file.isFile();
    }

    /** Makes the cache directory ready; the value is the number of bytes already downloaded. */
    public Result<Integer, LoadException> open() {
        File dir = this.file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, "cannot create " + dir));
        }
        return Result.success((int) this.partFile.length());
    }

    /** Drops any downloaded bytes from offset on and returns a stream that appends after them. */
    public OutputStream writerAt(int offset) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(this.partFile, "rw")) {
            raf.setLength(offset);
        }
        return new FileOutputStream(this.partFile, true);
    }

    /** The downloaded bytes become the cache file. */
    public boolean commit() {
        return this.partFile.renameTo(this.file);
    }

    /** The size of the complete file. */
    public Result<Integer, LoadException> load() {
        if (isStale()) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, "not cached: " + this.file));
        }
        return Result.success((int) this.file.length());
    }

    /** Opens the cache file, or the partial one while it downloads, for reads from offset. */
    public Result<DataFile, LoadException> open(int offset, DataFile.ReadCallback callback) {
        try {
            RandomAccessFile data = new RandomAccessFile(isStale() ? this.partFile : this.file, "r");
            data.seek(offset);
            return Result.success(new DataFile(data, callback));
        } catch (IOException e) {
            return Result.failure(new LoadException(ErrorCode.IO_FAILURE, null, e, null));
        }
    }
}

package state;

import loader.FileStore;

/**
 * The cached ad list and the files of the ads in it.
 */
public final class SourceManager {
    public final StateHolder stateHolder;
    public final FileStore fileStore;

    public SourceManager(StateHolder stateHolder, FileStore fileStore) {
        this.stateHolder = stateHolder;
        this.fileStore = fileStore;
    }
}

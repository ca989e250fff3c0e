package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network tasks one at a time, in the order they were queued, off the main thread.
 */
public final class TaskQueue {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(Runnable task) {
        this.executor.execute(task);
    }
}

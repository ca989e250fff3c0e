package evrivik.session;

import fetch.HttpFetcher;
import task.TaskQueue;

import java.util.Set;

/**
 * Sends the SDK's reports: server events and error reports go through the task queue, as do
 * tracker pings.
 */
public final class AdDispatcher {
    /**
     * ErrorCode ids whose error reports are not sent.
     */
    public final Set<Integer> suppressedCodes;
    public final TaskQueue taskQueue;
    public final AdContextHolder contextHolder;
    public final HttpFetcher fetcher;
    /**
     * How many times an error report is tried before it is dropped.
     */
    public final int maxAttempts;

    public AdDispatcher(Set<Integer> suppressedCodes, TaskQueue taskQueue, AdContextHolder contextHolder, HttpFetcher fetcher, int maxAttempts) {
        this.suppressedCodes = suppressedCodes;
        this.taskQueue = taskQueue;
        this.contextHolder = contextHolder;
        this.fetcher = fetcher;
        this.maxAttempts = maxAttempts;
    }

    /**
     * A tracker ping: one GET of the URL, whose answer is ignored.
     */
    public void sendUrl(String url) {
        this.taskQueue.enqueue(() -> this.fetcher.fetch(url, "GET", null, null));
    }
}

package transfer;

import http.download.RangeRequestTask;

/**
 * Starts a transfer at offset; length 0 asks for everything from there on.
 */
public final class StartTask implements Runnable {
    public final Transfer transfer;
    public final int offset;
    public final int length;

    public StartTask(Transfer transfer, int offset, int length) {
        this.transfer = transfer;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void run() {
        new RangeRequestTask(this.transfer.client, this.offset, this.length).run();
    }
}

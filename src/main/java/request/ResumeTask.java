package request;

import dispatch.Dispatcher;

/**
 * Runs on the dispatcher once a paused download was set running again.
 */
public final class ResumeTask implements Runnable {
    public final Dispatcher dispatcher;

    public ResumeTask(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        dispatcher.handler.getLooper();
    }
}

package request;

import java.util.Iterator;

import dispatch.Dispatcher;

/**
 * Runs on the dispatcher once a paused download was set running again (state 1): continues each
 * such download.
 */
public final class ResumeTask implements Runnable {
    public final Dispatcher dispatcher;

    public ResumeTask(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        for (Iterator<RequestController> it = dispatcher.paused.iterator(); it.hasNext(); ) {
            RequestController controller = it.next();
            synchronized (controller.lock) {
                if (controller.state != 1) {
                    continue;
                }
            }
            it.remove();
            dispatcher.handler.post(controller.transfer);
        }
    }
}

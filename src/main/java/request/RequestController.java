package request;

import dispatch.Dispatcher;

/**
 * State of one download on the dispatcher: 1 running, 3 paused until a reader asks it to go on
 * (then ResumeTask wakes it).
 */
public final class RequestController {
    public final Object lock = new Object();
    public int state = 1;
    public final Dispatcher dispatcher;
    public final ChildRequest child = new ChildRequest(this);

    public RequestController(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static final class ChildRequest extends LoadRequest {
        public final RequestController controller;

        public ChildRequest(RequestController controller) {
            this.controller = controller;
        }
    }
}

package app.functions;

/** Common supertype of the SDK's callback interfaces in app.callbacks. */
public interface CallbackBase {
}

package callback;

/**
 * A unit of work run on a handler thread against that thread's current state object (the player's
 * SampleStream, the loader's LoaderSession or an audio controller's SampleStream).
 */
public interface Callback {
    void invoke(Object state);
}

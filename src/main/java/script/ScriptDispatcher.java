package script;

import ad.render.Logger;
import evrivik.session.LoadException;
import logging.EventRecord;

/**
 * Takes the failures of the ad script's load calls and writes them to the SDK log.
 */
public final class ScriptDispatcher implements ScriptContext.ScriptCallbackHolder {
    public void dispatch(int kind, EventRecord record, LoadException error) {
        Logger.log(String.format("script event %d (%s) failed: %s", kind, record != null ? record.name : null, error.describe()));
    }
}

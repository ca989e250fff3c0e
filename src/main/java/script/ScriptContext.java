package script;

import ad.render.Logger;
import logging.EventRecord;

/**
 * An ad's script: the object that hears load and close calls, the playback instance (null until
 * the script makes one) and where failed calls are reported.
 */
public final class ScriptContext {
    public final Object scriptObject;
    public Object instance;
    public final ScriptCallbackHolder callbackHolder;
    public final EventRecord record;
    public final Logger errorLog;

    public ScriptContext(Object scriptObject, Object instance, ScriptCallbackHolder callbackHolder, EventRecord record, Logger errorLog) {
        this.scriptObject = scriptObject;
        this.instance = instance;
        this.callbackHolder = callbackHolder;
        this.record = record;
        this.errorLog = errorLog;
    }

    /**
     * Receives the failures of the script's load calls; a ScriptDispatcher.
     */
    public interface ScriptCallbackHolder {
    }
}

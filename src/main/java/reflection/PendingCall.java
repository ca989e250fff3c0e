package reflection;

import ad.render.Logger;
import script.ScriptMethods;

/**
 * The script call a playing ad waits for: the player event goes to receiver when the movie
 * reaches the point of method; quartile events go to argument. Failures are logged to errorLog.
 */
public final class PendingCall {
    public final ScriptMethods.ScriptMethod method;
    public final Object receiver;
    public final Object argument;
    public final Logger errorLog;

    public PendingCall(ScriptMethods.ScriptMethod method, Object receiver, Object argument, Logger errorLog) {
        this.method = method;
        this.receiver = receiver;
        this.argument = argument;
        this.errorLog = errorLog;
    }
}

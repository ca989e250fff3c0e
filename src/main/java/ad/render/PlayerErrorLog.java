/*
 * Writes a load exception's description through the static Logger.log.
 */
package ad.render;

import evrivik.session.LoadException;

public abstract class PlayerErrorLog {
    public static void logError(Logger logger, LoadException e) {
        Logger.log(e.describe());
    }
}

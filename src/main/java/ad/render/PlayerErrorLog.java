package ad.render;

import core.AdError;

public abstract class PlayerErrorLog {
    /**
     * Writes the error's description through the static Logger.log.
     */
    public static void logError(Logger logger, AdError e) {
        Logger.log(e.describe());
    }
}

/*
 * Runs a callback with the player's shared SampleStream; any Throwable it throws is turned into a
 * player error through reportError, tagged as an uncaught exception, so it never escapes run().
 */
package player;

import callback.Callback;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

public final class ActionRunnable implements Runnable {
    public final MoviePlayer player;
    public final Callback action;

    public ActionRunnable(MoviePlayer player, Callback action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public final void run() {
        try {
            this.action.invoke(this.player.sessionState);
        } catch (Throwable error) {
            this.player.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, error, null));
        }
    }
}

/*
 * One stall watchdog step: while a token is set it reports STALL_TIMEOUT once uptime passes
 * stallDeadline, otherwise it reschedules itself 500 ms later under the same token, so clearing
 * the token or removing its messages ends polling.
 */
package player;

import android.os.SystemClock;

import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

public final class StallTimeoutRunnable implements Runnable {
    public final MoviePlayer player;

    public StallTimeoutRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.stallToken != null) {
            if (SystemClock.uptimeMillis() > player.stallDeadline) {
                player.reportError(new LoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
            } else {
                player.playerThreadHandler.postAtTime(new StallTimeoutRunnable(player), player.stallToken, SystemClock.uptimeMillis() + 500L);
            }
        }
    }
}

/*
 * Builds one error-report URL from the session parameters and sends it with the HTTP fetcher,
 * repeating until a send succeeds or the attempts run out. Code name, code id, detail and time are
 * always sent; content id, slot, duration and audibility only when present.
 */
package task;

import android.net.Uri;

import app.tracking.SessionParams;
import common.Result;
import evrivik.session.AdContextHolder;
import evrivik.session.LoadException;
import fetch.HttpFetcher;
import fetch.ResponseData;

/**
 * Sends one error report, a GET of the error URL; a failed send is tried again, up to maxAttempts
 * tries in all.
 */
public final class ErrorReportTask implements Runnable {
    public final SessionParams params;
    public final AdContextHolder contextHolder;
    public final HttpFetcher fetcher;
    public final int maxAttempts;

    public ErrorReportTask(SessionParams params, AdContextHolder contextHolder, HttpFetcher fetcher, int maxAttempts) {
        this.params = params;
        this.contextHolder = contextHolder;
        this.fetcher = fetcher;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        SessionParams p = this.params;
        // info becomes the text null when the error has no detail, since String.valueOf is used.
        Uri.Builder builder = Uri.parse(this.contextHolder.errorUrl).buildUpon()
                .appendQueryParameter("code", p.error.code.name())
                .appendQueryParameter("id", String.valueOf(p.error.code.id))
                .appendQueryParameter("info", String.valueOf(p.error.detail))
                .appendQueryParameter("pt", String.valueOf(p.timeMillis));
        if (p.adInfo != null) {
            builder.appendQueryParameter("cid", String.valueOf(p.adInfo.contentId));
        }
        if (p.source != null) {
            builder.appendQueryParameter("slot", p.source.slotId);
        }
        if (p.durationMillis != null) {
            builder.appendQueryParameter("dur", String.valueOf(p.durationMillis));
        }
        if (p.format != null) {
            builder.appendQueryParameter("au", p.format.isAudible() ? "1" : "0");
        }
        String url = builder.build().toString();
        // Attempts run back to back; maxAttempts of 0 or less sends nothing.
        for (int attempt = 0; attempt < this.maxAttempts; attempt++) {
            Result<ResponseData, LoadException> result = this.fetcher.fetch(url, "GET", null, null);
            // Success means a fetched response with a 2xx status: 204 / 100 is 2 and ends the
            // loop, while 302, 503 or a failed fetch counts as a failed attempt.
            if (result.success && result.value.code / 100 == 2) {
                return;
            }
        }
    }
}

/*
 * Uploads one error event when run on the reporter's handler thread: the payload map is turned
 * into JSON by the event builder and POSTed to playerContext.logUploadUrl when it is set, else to
 * the fixed log URL built here. The result has no effect, and any exception ends the upload
 * silently.
 */
package ad.render;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class LogUploadTask implements Runnable {
    public final Map payload;

    public LogUploadTask(HashMap payload) {
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            PlayerContext playerContext = Sdk.getInstance().playerContext;
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("log.adtelemetry.example");
            builder.path("ander");
            // A set logUploadUrl (e.g. a test server on this machine) replaces the log host.
            String postTargetServerUrl = playerContext.logUploadUrl != null ? playerContext.logUploadUrl : builder.toString();
            String postBody = playerContext.eventBuilder.toJson(payload);
            HttpResponseWrapper result = playerContext.networkClient.execute(postTargetServerUrl, "POST", postBody, "application/json;charset=utf-8");
            if (!result.ok) {
                // ErrorReporter自身のエラーのため報告不要。
            }
        } catch (Throwable e) {
            // ErrorReporter自身のエラーのため報告不要。
        }
    }
}

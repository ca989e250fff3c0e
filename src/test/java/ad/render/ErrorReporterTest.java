/*
 * Checks that ErrorReporter uploads a throwable only while the SDK config enables reporting, and
 * that PlayerErrorLog logs a LoadException's description. Uploads go to a loopback server, which
 * records each request as its method, path and body.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import config.SdkConfig;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;
import evrivik.session.LoopbackServer;
import resource.ConfigData;
import resource.ConfigHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Test
    public void reportUploadsTheThrowableOnlyWhileTheConfigEnablesIt() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            // Reporting starts disabled; the config is replaced with an enabled one under
            // config.lock between the two reports, so only the second may be uploaded.
            ConfigHolder config = new ConfigHolder(new ConfigData(new SdkConfig(false)));
            Sdk.init(new PlayerContext(config, new EventBuilder(), new NetworkClient(), server.url("/ander")));
            ErrorReporter.report(new IllegalStateException("first"));
            synchronized (config.lock) {
                config.current = new ConfigData(new SdkConfig(true));
            }
            ErrorReporter.report(new IllegalStateException("second"));
            // One upload thread sends in order, so an upload of the first report would come first.
            List<String> seen = server.await(1);

            // The body after the method and path is JSON: err holds the throwable's class and
            // message, and st its stack trace, which names this test class as a frame.
            assertTrue(seen.get(0).startsWith("POST /ander {"));
            JSONObject body = new JSONObject(seen.get(0).substring("POST /ander ".length()));
            assertEquals("java.lang.IllegalStateException: second", body.getString("err"));
            assertTrue(body.getString("st").contains("ErrorReporterTest"));
        }
    }

    @Test
    public void logErrorLogsTheErrorsDescription() {
        // logError writes the error's describe() text as the first message under Logger.TAG.
        LoadException error = new LoadException(ErrorCode.IO_FAILURE, "disk full");
        PlayerErrorLog.logError(new Logger(), error);
        assertEquals(error.describe(), ShadowLog.getLogsForTag(Logger.TAG).get(0).msg);
    }
}

/*
 * Opens an HTTP connection, writes the optional text body and reduces the answer's status to an ok
 * flag. An IOException at any step, including a malformed URL or a timeout, becomes a not-ok
 * result instead of being thrown, and the connection is always released.
 */
package ad.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request with a text body and reads the answer's status.
 */
public final class NetworkClient {
    public HttpResponseWrapper execute(String url, String method, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Declaring the length up front sends the body with a Content-Length header
                // instead of buffering it.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // Codes from 400 up carry their body on the error stream, which may be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            // For example, 204 gives ok, while 304 or 404 gives not ok.
            return new HttpResponseWrapper(code >= 200 && code < 300);
        } catch (IOException e) {
            return new HttpResponseWrapper(false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

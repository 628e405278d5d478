/*
 * Sends a JSON string as an HTTP POST on a shared cached thread pool and reports the result to an
 * HttpCallback. A caller creates a CallBuilder and may set secure; build then freezes the url,
 * body and flag into a Call, whose enqueue runs execute on a pool thread. execute encrypts the
 * body when secure, writes it, and maps the outcome: the body of a 200 reply goes to onSuccess,
 * while any other status, an I/O error or an encryption error goes to onFailure. Callbacks run on
 * the pool thread.
 */
package com.elrinix.xlib.network.http.call;

import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.elrinix.xlib.encode.WsgException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A POST of a JSON body. With {@link #secure} set, the body travels encrypted by {@link WsgEncodeManager}.
 */
public class CallBuilder {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Read only when build is called; changing it afterwards does not affect Calls already built.
     */
    public boolean secure;

    private final String mUrl;
    private final String mBody;

    public CallBuilder(String url, String body) {
        mUrl = url;
        mBody = body;
    }

    public Call build() {
        return new Call(mUrl, mBody, secure);
    }

    public static final class Call {
        private final String mUrl;
        private final String mBody;
        private final boolean mSecure;

        Call(String url, String body, boolean secure) {
            mUrl = url;
            mBody = body;
            mSecure = secure;
        }

        public void enqueue(final HttpCallback callback) {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            });
        }

        private void execute(HttpCallback callback) {
            try {
                // Secure bodies are encrypted with the External type. The content type and the
                // flag header below follow the same flag.
                String body = mSecure ? WsgEncodeManager.getInstance().encrypt(mBody, WsgEncodeManager.Type.External) : mBody;
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", mSecure ? "text/plain" : "application/json");
                connection.setRequestProperty("X-Wsg-Encrypted", mSecure ? "1" : "0");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // Non-200 replies pass the HTTP status and message with a null exception, and
                    // the reply body is not read.
                    callback.onFailure(code, connection.getResponseMessage(), null);
                    return;
                }
                callback.onSuccess(read(connection.getInputStream()));
            } catch (IOException e) {
                // Codes -1 and -2 separate I/O failures from encryption failures.
                callback.onFailure(-1, e.getMessage(), e);
            } catch (WsgException e) {
                callback.onFailure(-2, e.getMessage(), null);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read reports end of stream, then decodes
            // the whole reply as UTF-8. A multi-byte character split across two chunks therefore
            // still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), UTF_8);
        }
    }
}

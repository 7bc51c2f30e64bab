/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android 15 no longer has: the members
 * that the app calls, handed on to Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    /**
     * Keeps Apache's default settings, while Android's own newInstance sets 60-second connection
     * and socket timeouts and turns off redirects.
     */
    private final DefaultHttpClient delegate = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
        }
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}

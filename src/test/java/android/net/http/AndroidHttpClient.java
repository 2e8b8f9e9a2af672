package android.net.http;

import org.apache.http.client.HttpClient;

/**
 * The platform's legacy Apache HTTP client class, which Robolectric's android-all 35 lacks and
 * Volley refers to (on old Android versions only). Nothing here creates one.
 */
public abstract class AndroidHttpClient implements HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("legacy HTTP client");
    }
}

/*
 * A contract for building a Volley request for a URL with a priority and a header map, tied to a
 * callback that accepts an InputStream.
 */
package unnamed;

import com.android.volley.Request;

import java.io.InputStream;
import java.util.Map;

/**
 * A factory interface for creating {@link com.android.volley.Request Requests}.
 */
public interface RequestFactory {
  Request<byte[]> createRequest(String url,
                                DataFetcher.DataCallback<? super InputStream> callback, Request.Priority priority,
                                Map<String, String> headers);
}

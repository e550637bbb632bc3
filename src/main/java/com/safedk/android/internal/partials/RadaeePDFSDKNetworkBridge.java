/*
 * Replaces URLConnection.getInputStream and HttpURLConnection.disconnect with static methods that
 * log each call. When a returned stream is an f and the connection is HTTP, the connection and
 * stream are stored as a pair in the shared map NetworkBridge.a. That entry stays until disconnect
 * is called for the same connection, which removes it and calls a() on the stored f before
 * disconnecting.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class RadaeePDFSDKNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
        Logger.d("RadaeePDFSDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RadaeePDFSDKNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = connection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);
        // Headers are captured before the body stream is requested, and they are passed along with
        // it to CreativeInfoManager.a.
        Map<String, List<String>> headerFields = connection.getHeaderFields();

        InputStream stream = null;
        // A failure here is logged and then rethrown to the caller.
        try {
            stream = connection.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            throw e;
        }

        // The caller gets whatever CreativeInfoManager.a returns, which need not be the stream the
        // connection produced.
        stream = CreativeInfoManager.a("com.radaee", url, stream, headerFields);

        if (connection instanceof HttpURLConnection && stream instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + connection + " and stream: " + stream);
            f networkStream = (f) stream;
            NetworkBridge.a.put((HttpURLConnection) connection, networkStream);
            networkStream.a((HttpURLConnection) connection);
        }

        return stream;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection httpUrlConnection) {
        Logger.d("RadaeePDFSDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RadaeePDFSDKNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            f networkStream = NetworkBridge.a.remove(httpUrlConnection);
            if (networkStream != null) {
                networkStream.a();
            }
        } catch (Throwable t) {
            // Ignore
        }
        // This runs outside the try, so the connection is still disconnected even if the map
        // removal or the call on the stored stream throws.
        httpUrlConnection.disconnect();
    }
}

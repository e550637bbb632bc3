// Stand-in for SafeDK's NetworkBridge (not served): the wrapped streams of open HTTP connections,
// by connection, which RadaeePDFSDKNetworkBridge fills and empties.
package com.safedk.android.internal.partials;

import com.safedk.android.internal.f;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, f> a = new ConcurrentHashMap<>();
}

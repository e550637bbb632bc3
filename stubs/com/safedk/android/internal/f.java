// Stand-in for SafeDK's network stream wrapper (not served): a stream tied to the HTTP connection
// it came from. The stand-in CreativeInfoManager never wraps a stream, so none is made.
package com.safedk.android.internal;

import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class f extends InputStream {
    public abstract void a(HttpURLConnection connection);

    public abstract void a();
}

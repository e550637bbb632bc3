// Stand-in for SafeDK's CreativeInfoManager (not served): the bridges hand it each stream the SDK
// opens; it records nothing and hands the stream back unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {
    public static FileOutputStream a(String sdk, String path, FileOutputStream stream) {
        return stream;
    }

    public static void a(String sdk, FileInputStream stream, String path) {
    }

    public static InputStream a(String sdk, String url, InputStream stream, Map<String, List<String>> headers) {
        return stream;
    }
}

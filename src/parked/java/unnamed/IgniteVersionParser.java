/*
 * Reads a handshake reply: the igniteVersion string under data, and whether data.features holds an
 * entry whose type equals GET_PROPERTY ignoring case. A missing key or a value of the wrong type
 * leaves the defaults "" and false in place. Any exception is logged and the result is built from
 * whatever was read before it.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IgniteVersionParser {
    public static IgniteHandshakeResult parseIgniteVersion(JSONObject handshakeResultJson) {
        String igniteVersion = "";
        boolean handshakeResultOk = false;
        try {
            if (handshakeResultJson.has("data")) {
                JSONObject data = handshakeResultJson.optJSONObject("data");
                if (data != null) {
                    igniteVersion = data.optString("igniteVersion", "");
                    if (data.has("features")) {
                        JSONArray features = data.optJSONArray("features");
                        if (features != null) {
                            // Scans from the end and stops at the first match; the direction
                            // changes only how many entries are checked, not the outcome.
                            for (int i = features.length() - 1; i >= 0; --i) {
                                JSONObject feature = features.optJSONObject(i);
                                if (feature != null && feature.has("type") && "GET_PROPERTY".equalsIgnoreCase(feature.optString("type", ""))) {
                                    handshakeResultOk = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            IgniteLog.error("IgniteVersionParser: exception on parse: %s", e.getMessage());
        }
        // Always returns a result object, never null, even after an exception.
        return new IgniteHandshakeResult(handshakeResultOk, igniteVersion);
    }
}

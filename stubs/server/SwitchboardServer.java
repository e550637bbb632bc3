// Stand-in for the app's remote config server, the "switchboard" (GET /switchboard/{app}/android, the
// URL SwitchboardConfigManager is built with), kept in memory: features per app, each with its JSON
// values, on or off, and optionally only for clients whose query parameters match an audience
// (e.g. {"country": "US", "is_paying": "false"}). Each client gets the features as they apply to it.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SwitchboardServer extends StubServer {
    private final Map<String, Map<String, Feature>> apps = new HashMap<>();

    public SwitchboardServer() {
        route("GET", "/switchboard/{app}/android", this::config);
    }

    /** Defines (or replaces) a feature of an app; audience null or empty means every client. */
    public synchronized void setFeature(String app, String name, boolean active, String valuesJson, Map<String, String> audience) {
        apps.computeIfAbsent(app, k -> new LinkedHashMap<>())
                .put(name, new Feature(active, JsonParser.parseString(valuesJson).getAsJsonObject(), audience == null ? new HashMap<>() : audience));
    }

    /** {"feature": {"isActive": bool, "values": {...}}} for this client; 400 without its identity, 404 for an unknown app. */
    private synchronized Reply config(Call c) {
        for (String param : new String[] {"uuid", "packagename", "version_code"}) {
            if (c.query(param) == null || c.query(param).isEmpty()) throw Reply.error(400, "missing_parameter", "Missing " + param).fail();
        }
        Map<String, Feature> features = apps.get(c.path("app"));
        if (features == null) throw Reply.error(404, "unknown_app", "No configuration for this app").fail();
        JsonObject config = new JsonObject();
        for (Map.Entry<String, Feature> entry : features.entrySet()) {
            Feature feature = entry.getValue();
            boolean applies = feature.audience.entrySet().stream().allMatch(e -> e.getValue().equals(c.query(e.getKey())));
            JsonObject json = new JsonObject();
            json.addProperty("isActive", feature.active && applies);
            json.add("values", feature.values);
            config.add(entry.getKey(), json);
        }
        return Reply.json(200, config);
    }

    private static final class Feature {
        final boolean active;
        final JsonObject values;
        final Map<String, String> audience;

        Feature(boolean active, JsonObject values, Map<String, String> audience) {
            this.active = active;
            this.values = values;
            this.audience = audience;
        }
    }
}

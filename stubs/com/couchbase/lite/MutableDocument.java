// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A document being edited; Collection.save writes it. A null id gets a new random one. */
public final class MutableDocument extends Document {
    public MutableDocument(String id) {
        this(id, new LinkedHashMap<>());
    }

    /** A new document holding the properties of a JSON object. */
    public MutableDocument(String id, String json) {
        this(id, Values.fromJson(json));
    }

    MutableDocument(String id, Map<String, Object> properties) {
        super(id == null ? UUID.randomUUID().toString() : id, properties);
    }

    public MutableDocument setValue(String key, Object value) {
        properties.put(key, Values.plain(value));
        return this;
    }

    public MutableDocument setString(String key, String value) {
        return setValue(key, value);
    }

    public MutableDocument setBoolean(String key, boolean value) {
        return setValue(key, value);
    }
}

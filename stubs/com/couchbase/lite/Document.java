// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.Map;

/** A saved document as read: its id and a copy of its properties. */
public class Document {
    private final String id;
    final Map<String, Object> properties;

    Document(String id, Map<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public int count() {
        return properties.size();
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    /** The value as stored: String, Long, Double, Boolean, Map, List or null. */
    public Object getValue(String key) {
        return Values.plain(properties.get(key));
    }

    public String getString(String key) {
        Object value = properties.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        return Values.isTrue(properties.get(key));
    }

    public double getDouble(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    /** A copy of the properties, nested dictionaries and arrays as Map and List. */
    public Map<String, Object> toMap() {
        return Values.plainMap(properties);
    }

    public String toJSON() {
        return Values.toJson(toMap());
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, toMap());
    }
}

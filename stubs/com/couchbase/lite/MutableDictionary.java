// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

/** A nested dictionary for a document value; saved as a JSON object. */
public final class MutableDictionary implements MutableDictionaryInterface {
    final Map<String, Object> map;

    public MutableDictionary(Map<String, ?> map) {
        this.map = Values.plainMap(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public MutableArray getArray(String key) {
        Object value = map.get(key);
        return value instanceof List ? new MutableArray((List<Object>) value) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MutableDictionary getDictionary(String key) {
        Object value = map.get(key);
        return value instanceof Map ? new MutableDictionary((Map<String, Object>) value) : null;
    }
}

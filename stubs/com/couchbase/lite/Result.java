// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row of a query's results, keyed by the select results' names. */
public final class Result {
    private final List<String> keys;
    private final List<Object> values;

    Result(List<String> keys, List<Object> values) {
        this.keys = keys;
        this.values = values;
    }

    public int getInt(int index) {
        return Values.toInt(values.get(index));
    }

    public String getString(String key) {
        int index = keys.indexOf(key);
        Object value = index < 0 ? null : values.get(index);
        return value instanceof String ? (String) value : null;
    }

    /** The row's columns; a column whose value is missing is left out. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            if (values.get(i) != Values.MISSING) map.put(keys.get(i), Values.plain(values.get(i)));
        }
        return map;
    }
}

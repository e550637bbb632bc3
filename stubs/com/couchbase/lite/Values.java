// Stand-in for Couchbase Lite 3, written from this app's callers: how document values are kept.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Document values are plain JSON values: String, Long, Double, Boolean, null, Map and List. */
final class Values {
    /** The value of a property that a document does not have. */
    static final Object MISSING = new Object() {
        @Override
        public String toString() {
            return "MISSING";
        }
    };

    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Values() {}

    /** A deep, plain copy of a value; throws for a type a document cannot hold. */
    static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof MutableDictionary) return plain(((MutableDictionary) value).map);
        if (value instanceof MutableArray) return plain(((MutableArray) value).list);
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put(String.valueOf(e.getKey()), plain(e.getValue()));
            return copy;
        }
        if (value instanceof java.util.Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (java.util.Collection<?>) value) copy.add(plain(item));
            return copy;
        }
        // A Date or a Blob reaches this line and throws here, though Couchbase Lite accepts both
        // as document values.
        throw new IllegalArgumentException(value.getClass().getName() + " is not a supported document value");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> plainMap(Map<String, ?> map) {
        return (Map<String, Object>) plain(map);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> fromJson(String json) {
        Map<String, Object> map = GSON.fromJson(json, Map.class);
        return map == null ? new LinkedHashMap<>() : plainMap(map);
    }

    static String toJson(Map<String, Object> map) {
        return GSON.toJson(map);
    }

    static boolean isTrue(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        return false;
    }

    static int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        return isTrue(value) ? 1 : 0;
    }

    /** Equality of two present, non-null values; numbers compare by value. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.equals(b);
    }

    private static int rank(Object v) {
        if (v == MISSING) return 0;
        if (v == null) return 1;
        if (v instanceof Boolean) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    /** Sort order of the query language: missing, null, false, true, numbers, strings, arrays, objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 2: return Boolean.compare((Boolean) a, (Boolean) b);
            case 3: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4: return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 6: return String.valueOf(a).compareTo(String.valueOf(b));
            default: return 0;
        }
    }
}

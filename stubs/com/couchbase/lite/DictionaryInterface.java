// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public interface DictionaryInterface {
    /** The array under this key, or null if the value is not an array. */
    ArrayInterface getArray(String key);

    /** The dictionary under this key, or null if the value is not a dictionary. */
    DictionaryInterface getDictionary(String key);
}

/*
 * Static helpers that read a nested array or dictionary by key from a mutable Couchbase Lite
 * dictionary.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.couchbase.lite.ArrayInterface;
import com.couchbase.lite.DictionaryInterface;
import com.couchbase.lite.MutableDictionaryInterface;

public final class DictionaryAccessor {

    @Nullable
    public static ArrayInterface getArray(MutableDictionaryInterface dict, @NonNull String key) {
        // The result may be null, as the annotation declares, so callers must check it.
        return dict.getArray(key);
    }

    @Nullable
    public static DictionaryInterface getDictionary(MutableDictionaryInterface dict, @NonNull String key) {
        return dict.getDictionary(key);
    }
}

/*
 * One-argument Kotlin function bound to a fixed key. invoke casts its argument to
 * Catalog.Section.Entry, throwing ClassCastException for anything else, and returns
 * KeyedLookup.lookup for that key.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class KeyedLookupFunction implements Function1 {
    public final String key;

    public KeyedLookupFunction(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object o) {
        return KeyedLookup.lookup(key, (Catalog.Section.Entry) o);
    }
}

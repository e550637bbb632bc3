/*
 * Throws IllegalStateException naming the expected class when a required object is null.
 */
package unnamed;

public final class ObjectChecks {
    public static void requireSet(Object o, Class clazz) {
        if (o == null) {
            // For anonymous or local classes getCanonicalName returns null, and String.valueOf
            // turns that into the text "null" instead of failing.
            throw new IllegalStateException(String.valueOf(clazz.getCanonicalName()).concat(" must be set"));
        }
    }
}

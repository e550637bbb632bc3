package unnamed;

public class EnumUtils {
    /**
     * Throws IllegalArgumentException when elementType has no constant called name.
     */
    static public Object enumValueOf(Class<? extends Enum<?>> elementType,
            String name) {
        // A raw class lets the wildcard type pass Enum.valueOf's type bound
        Class c = elementType;
        return Enum.valueOf(c, name);
    }
}

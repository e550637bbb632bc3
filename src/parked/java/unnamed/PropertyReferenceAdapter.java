/*
 * Property reference whose get calls its getter; the constructors choose between no receiver and a
 * given instance.
 */
package unnamed;

public class PropertyReferenceAdapter extends ReflectivePropertyReference {

    public PropertyReferenceAdapter(Class clazz, String name, String signature, int cachedPropertyModifiers) {
        super(ReferenceBase.NO_RECEIVER, clazz, name, signature, cachedPropertyModifiers);
    }

    public PropertyReferenceAdapter(Object instance, Class clazz, String name, String signature, int cachedPropertyModifiers) {
        super(instance, clazz, name, signature, cachedPropertyModifiers);
    }

    @Override
    public Object get() {
        return getGetter().call();
    }

    /**
     * descriptor must also be a ClassProvider or the cast throws ClassCastException; the last
     * argument is 1 unless descriptor is a SettableValue, in which case it is 0.
     */
    public PropertyReferenceAdapter(TypedDescriptor descriptor, String name, String signature) {
        super(ReferenceBase.NO_RECEIVER, ((ClassProvider) descriptor).getType(), name, signature,
                !(descriptor instanceof SettableValue) ? 1 : 0);
    }
}

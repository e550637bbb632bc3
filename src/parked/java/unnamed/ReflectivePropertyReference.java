/*
 * Property reference that resolves its reflected form through ReflectionHelper.property. It
 * forwards getDelegate and getGetter to that reflected object, which must implement
 * DelegatedProperty or the casts throw. The constructors only pass receiver and owner metadata to
 * the base class.
 */
package unnamed;

public abstract class ReflectivePropertyReference extends BasePropertyReference implements DelegatedProperty {

    public ReflectivePropertyReference() {
        super();
    }

    @Override
    public Reflected computeReflected() {
        return ReflectionHelper.property(this);
    }

    @Override
    public Object getDelegate() {
        return ((DelegatedProperty) getReflected()).getDelegate();
    }

    @Override
    public Object invoke() {
        // Calling the reference as a function reads the property's current value through get.
        return get();
    }

    public ReflectivePropertyReference(Object receiver) {
        super(receiver);
    }

    @Override
    public DelegatedProperty.Getter getGetter() {
        return ((DelegatedProperty) getReflected()).getGetter();
    }

    public ReflectivePropertyReference(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}

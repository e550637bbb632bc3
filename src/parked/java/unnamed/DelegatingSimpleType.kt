/*
 * Simple type that forwards its arguments, constructor, nullability, member scope and annotations
 * to a delegate. Subclasses supply the delegate and the way to rebuild the type around a new one.
 */
package unnamed

public abstract class DelegatingSimpleType : SimpleType() {
    public abstract val delegate: SimpleType

    public abstract fun replaceDelegate(delegate: SimpleType): DelegatingSimpleType

    override val arguments: List<TypeProjection>
        get() = delegate.arguments

    override val constructor: TypeConstructor
        get() = delegate.constructor

    override fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType =
        refine(kotlinTypeRefiner)

    /**
     * Refines the delegate and then rewraps the result; the cast throws if refinement does not
     * return a SimpleType.
     */
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): SimpleType =
        replaceDelegate(kotlinTypeRefiner.refineType(delegate) as SimpleType)

    override val isMarkedNullable: Boolean
        get() = delegate.isMarkedNullable

    override val memberScope: MemberScope
        get() = delegate.memberScope

    override val annotations: Annotations
        get() = delegate.annotations
}

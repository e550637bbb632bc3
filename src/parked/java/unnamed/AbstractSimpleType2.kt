/*
 * A fixed simple type with no arguments or attributes. It reports the nullability and member scope
 * given at construction, and returns itself for attribute replacement and refinement. Nullability
 * changes go to subclasses through makeNullableInternal.
 */
package unnamed

abstract class AbstractSimpleType2(
    val underlyingType: HasSelection,
    private val nullable: Boolean,
    private val descriptor: ContentSource
) : SimpleType() {
    
    override fun getArguments(): List<TypeProjection> {
        return emptyList()
    }
    
    override fun getAttributes(): AttributeSet2 {
        return AttributeSet2.FACTORY.empty()
    }
    
    override fun isMarkedNullable(): Boolean {
        return nullable
    }
    
    override fun getMemberScope(): ContentSource {
        return descriptor
    }
    
    override fun replaceAttributes(newAttributes: AttributeSet2): SimpleType {
        return this
    }
    
    override fun refine(kotlinTypeRefiner: ClassResolverBase): AbstractSimpleType2 = this
    
    override fun makeNullableAsSpecified(newNullability: Boolean): SimpleType {
        // A request for the current nullability returns this; for example, false on a non-nullable
        // instance returns this, and only a real change reaches makeNullableInternal.
        return if (newNullability == isMarkedNullable()) this else makeNullableInternal(newNullability)
    }

    abstract fun makeNullableInternal(newNullability: Boolean): AbstractSimpleType2
    
    companion object
}

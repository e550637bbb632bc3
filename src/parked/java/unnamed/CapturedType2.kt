/*
 * Represents a captured type that wraps a type projection. It has no arguments, and its member
 * scope is an error scope created with exceptions enabled. Each modifier returns a new instance
 * that shares the same constructor.
 */
package unnamed

class CapturedType2(
    val typeProjection: TypeProjection,
    private val typeConstructor: ScopedStoreOwner = CapturedTypeConstructor(typeProjection),
    override val isMarkedNullable: Boolean = false,
    override val attributes: AttributeSet2 = AttributeSet2.FACTORY.empty()
) : SimpleType(), CapturedTypeTag {
    override val memberScope: ContentSource
        get() = ErrorTypes.createErrorScope(ErrorScopeKind.CAPTURED_TYPE_SCOPE, throwExceptions = true)
    override val arguments: List<TypeProjection>
        get() = emptyList()
    override val constructor: ScopedStoreOwner
        get() = typeConstructor

    override fun replaceAttributes(newAttributes: AttributeSet2): SimpleType =
        CapturedType2(typeProjection, typeConstructor, isMarkedNullable, newAttributes)

    override fun withNullability(newAnnotations: Boolean): CapturedType2 {
        // When the nullability already matches, this instance is returned unchanged and no copy is
        // made.
        return if (newAnnotations == isMarkedNullable) this else CapturedType2(
            typeProjection,
            typeConstructor,
            newAnnotations,
            attributes
        )
    }

    /**
     * Only the projection is refined; the existing constructor is reused rather than rebuilt from
     * the refined projection.
     */
    override fun refine2(kotlinTypeRefiner: ClassResolverBase): CapturedType2 =
        CapturedType2(typeProjection.refine(kotlinTypeRefiner), typeConstructor, isMarkedNullable, attributes)

    override fun toString() = "Captured($typeProjection)" + if (isMarkedNullable) "?" else ""
}

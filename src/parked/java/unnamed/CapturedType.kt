/*
 * Models a captured type as a simple type whose constructor holds the captured projection, with an
 * optional delegate type. Each change of attributes, nullability or refinement builds a new
 * CapturedType instead of altering this one. It has no type arguments, and its member scope is an
 * error scope.
 */
package unnamed

class CapturedType(
        val captureStatus: CaptureStatus,
        constructor: NewCapturedTypeConstructor,
        val delegateType: AbstractSimpleType?,
        attributes: AttributeSet2 = AttributeSet2.FACTORY.empty(),
        nullable: Boolean = false,
        val isProjectionNotNull: Boolean = false
) : SimpleType(), ServiceMarker {
    /**
     * Builds the captured constructor from the projection and type parameter, leaving attributes
     * empty and nullability false.
     */
    constructor(
            captureStatus: CaptureStatus,
            delegateType: AbstractSimpleType?,
            projection: TypeProjection,
            typeParameter: TypeParameter
    ) : this(captureStatus, NewCapturedTypeConstructor(projection, typeParameter = typeParameter), delegateType)

    override val constructor: NewCapturedTypeConstructor = constructor
    override val arguments: List<TypeProjection>
        get() = emptyList()

    /**
     * replaceAttributes and withAttributes return the same kind of copy, keeping every other
     * field.
     */
    override fun replaceAttributes(newAttributes: AttributeSet2): AbstractSimpleType = withAttributes(newAttributes)

    override val isMarkedNullable = nullable

    override fun withNullabilityFlag(newNullability: Boolean): SimpleType = withNullability(newNullability)

    override val attributes: AttributeSet2 = attributes

    override fun withAttributes(newAttributes: AttributeSet2): SimpleType = CapturedType(
            captureStatus, constructor, delegateType, newAttributes, isMarkedNullable, isProjectionNotNull)

    override fun withNullability(newNullability: Boolean) = CapturedType(
            captureStatus, constructor, delegateType, attributes, newNullability)


    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): AbstractSimpleType = refineTyped(kotlinTypeRefiner)

    /**
     * Refines this type by substituting types in constructor with types provided in @param[kotlinTypeRefiner]
     */
    override fun refineTyped(kotlinTypeRefiner: KotlinTypeRefiner): CapturedType {
        // Both the constructor and, when present, the delegate are refined; a null delegate stays
        // null.
        val refinedConstructor = constructor.refine(kotlinTypeRefiner)
        val refinedDelegate = delegateType?.let { kotlinTypeRefiner.refineType(it).unwrap() }

        return CapturedType(
                captureStatus, refinedConstructor, refinedDelegate, attributes, isMarkedNullable
        )
    }

    /**
     * A getter, so each access creates a new error scope of the captured-type kind.
     */
    override val memberScope: ContentSource
        get() = createErrorScope(ErrorScopeKind.CAPTURED_TYPE_SCOPE, presentableName = true)
}

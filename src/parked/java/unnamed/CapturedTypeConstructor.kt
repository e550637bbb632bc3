/*
 * Type constructor for a captured projection whose variance is not invariant. Its single supertype
 * depends on the projection's variance. It exposes no parameters or descriptor and is not
 * denotable. Refining builds a new constructor from the refined projection.
 */
package unnamed

class CapturedTypeConstructor(
        override val projection: TypeProjection
) : ScopedStoreOwner {

    init {
        // Precondition: only non-invariant projections can be captured; this check runs only when
        // assertions are enabled.
        assert(projection.c() != Variance.INVARIANT)
    }

    override val declarationDescriptor: Nothing? get() = null

    /**
     * For OUT_VARIANCE the supertype is the projected type; for any other variance it is
     * builtIns.J().
     */
    override val supertypes: Collection<AbstractKotlinType>
        get() = listOf(if (projection.c() == Variance.OUT_VARIANCE)
            projection.type
        else
            builtIns.J())

    override val parameters: List<TypeParameter> get() = emptyList()

    var lowerBound: LowerBoundType? = null

    override val isDenotable: Boolean get() = false

    /**
     * The new instance does not copy lowerBound, so it starts as null.
     */
    override fun refine(kotlinTypeRefiner: ClassResolverBase) = CapturedTypeConstructor(projection.refine(kotlinTypeRefiner))

    override val builtIns: KotlinBuiltIns get() = projection.type.typeConstructor.builtIns

    override fun toString() = "CapturedTypeConstructor($projection)"
}

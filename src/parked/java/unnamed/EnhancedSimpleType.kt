/*
 * Wraps a simple type (the origin) together with an enhancement type (exposed as settings) and
 * keeps the pair in step under every transformation. Nullability changes are applied to both
 * parts, attribute replacement only to the origin with the enhancement reattached, and refinement
 * refines both parts.
 */
package unnamed

class EnhancedSimpleType(delegate: SimpleType, enhancement: AbstractKotlinType) : DelegatingSimpleType(),
    OriginAware {

    override val delegate: SimpleType = delegate
    private val enhancement: AbstractKotlinType = enhancement

    override val settings: AbstractKotlinType
        get() = enhancement

    override val origin: SimpleType
        get() = delegate

    override fun replaceDelegate(delegate: SimpleType): EnhancedSimpleType {
        return EnhancedSimpleType(delegate, enhancement)
    }

    /**
     * Refines the delegate and the enhancement separately and pairs the results in a new wrapper,
     * leaving this one unchanged.
     */
    override fun refineEnhanced(kotlinTypeRefiner: ClassResolverBase): EnhancedSimpleType {
        return EnhancedSimpleType(
            kotlinTypeRefiner.asSimpleType(delegate) as SimpleType,
            kotlinTypeRefiner.asSimpleType(enhancement)
        )
    }

    override fun withNullability(nullable: Boolean): AbstractSimpleType {
        return makeSimpleNullable(nullable)
    }

    override fun refineType(kotlinTypeRefiner: ClassResolverBase): AbstractSimpleType {
        return refineEnhanced(kotlinTypeRefiner)
    }

    /**
     * Only the origin takes the new attributes; rebuildWithOrigin then reattaches the unchanged
     * enhancement.
     */
    override fun replaceSimpleAttributes(newAttributes: AttributeSet2): SimpleType {
        return origin.replaceSimpleAttributes(newAttributes).rebuildWithOrigin(settings) as SimpleType
    }

    /**
     * Passes the same nullable flag to both the origin and the enhancement.
     */
    override fun makeSimpleNullable(nullable: Boolean): SimpleType {
        return origin.makeSimpleNullable(nullable).rebuildWithOrigin(
            settings.withNullability(nullable)
        ) as SimpleType
    }

    override fun toString(): String {
        return "[@EnhancedForWarnings($settings)] $origin"
    }

    override fun withAttributes(newAttributes: AttributeSet2): AbstractSimpleType {
        return replaceSimpleAttributes(newAttributes)
    }
}

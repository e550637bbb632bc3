/*
 * Flexible Kotlin type spanning a lower and an upper simple bound. Nullability and attribute
 * changes apply to both bounds and build a new flexible type through KotlinTypeFactory, while
 * delegate exposes the lower bound after optional one-time debug checks.
 */
package unnamed

class FlexibleType2(lowerBound: SimpleType, upperBound: SimpleType) : FlexibleType(lowerBound, upperBound), Transformer3 {
    /**
     * Set once the debug checks in [checkInitialized] have run.
     */
    private var initialized: Boolean = false
    /**
     * True when the lower bound's constructor belongs to a [TypeParameter] and both bounds share that constructor.
     */
    override val isReady: Boolean
        get() = lowerBound.typeConstructor.declarationDescriptor is TypeParameter && lowerBound.typeConstructor == upperBound.typeConstructor

    override val delegate: SimpleType
        get() {
            // When debug checks are enabled they run on the first access and not again for this
            // instance.
            checkInitialized()
            return lowerBound
        }

    fun checkInitialized() {
        if (debugChecksEnabled && !initialized) {
            initialized = true
            // Debug-only checks; their results are not enforced.
            isFlexibleType(lowerBound)
            isFlexibleType(upperBound)
            lowerBound == upperBound
            FlexibleTypeChecker.checkBounds(lowerBound, upperBound)
        }
    }

    override fun withNullability(nullable: Boolean): AbstractSimpleType =
        KotlinTypeFactory.flexibleType(lowerBound.makeNullable(nullable), upperBound.makeNullable(nullable))

    override fun replaceAttributes(newAttributes: AttributeSet2): AbstractSimpleType =
        KotlinTypeFactory.flexibleType(lowerBound.replaceAttributes(newAttributes), upperBound.replaceAttributes(newAttributes))


    /**
     * In debug mode the bounds render as (lower..upper); otherwise the renderer combines both
     * rendered bounds with the string from CapturedTypeFactory.typeString.
     */
    override fun renderType(
        renderer: Converter,
        options: SerializerConfig
    ): String = if (options.debugMode) {
        "(${renderer.render(lowerBound)}..${renderer.render(upperBound)})"
    } else {
        renderer.renderFlexibleType(renderer.render(lowerBound), renderer.render(upperBound), CapturedTypeFactory.typeString(this))
    }

    override fun toString(): String = "($lowerBound..$upperBound)"

    /**
     * A flexible replacement is kept as it is, while a simple one becomes a flexible type from
     * itself to its nullable form; either result then gets replaceOrigin with the unwrapped value.
     */
    override fun transform(replacement: AbstractKotlinType): AbstractKotlinType {
        val unwrapped = replacement.arguments
        return when (unwrapped) {
            is FlexibleType -> unwrapped
            is SimpleType -> KotlinTypeFactory.flexibleType(unwrapped, unwrapped.makeNullable(true))
        }.replaceOrigin(unwrapped)
    }

    companion object {
        /**
         * Enables the one-time bound checks in [checkInitialized].
         */
        var debugChecksEnabled: Boolean = false
    }

    override fun refineType(kotlinTypeRefiner: ClassResolverBase): AbstractSimpleType =
        substitute(kotlinTypeRefiner)

    /**
     * Each bound is passed through asSimpleType and cast to SimpleType, so a non-simple result
     * throws ClassCastException; refineType goes through this as well.
     */
    override fun substitute(kotlinTypeRefiner: ClassResolverBase): FlexibleType {
        return FlexibleType2(
            kotlinTypeRefiner.asSimpleType(lowerBound) as SimpleType,
            kotlinTypeRefiner.asSimpleType(upperBound) as SimpleType
        )
    }
}

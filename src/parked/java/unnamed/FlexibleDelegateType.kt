/*
 * Wraps a simple type so that isNotNull reports false while other behaviour forwards to the
 * delegate. Attribute or delegate changes return a new wrapper, so the wrapping survives copies.
 * transform takes the replacement's arguments and rewraps them only when a not-null wrapper or
 * annotation replacement is needed; otherwise it returns them unchanged.
 */
package unnamed

class FlexibleDelegateType(override val delegate: SimpleType) : DelegatingSimpleType(), SyncableSource {

    override val isReady: Boolean
        get() = true

    override fun isNotNull(): Boolean = false

    override fun withNullability(nullable: Boolean): AbstractSimpleType {
        return makeNullable(nullable)
    }

    /**
     * Asking for nullable drops the wrapper and returns the delegate made nullable. Asking for
     * not-null returns this wrapper as is.
     */
    override fun makeNullable(nullable: Boolean): SimpleType {
        return if (nullable) {
            delegate.makeNullable(true)
        } else {
            this
        }
    }

    override fun withAttributes(newAttributes: AttributeSet2): SimpleType {
        return replaceAttributes(newAttributes)
    }

    override fun replaceAttributes(newAttributes: AttributeSet2): FlexibleDelegateType {
        return FlexibleDelegateType(delegate.withAttributes(newAttributes))
    }

    override fun replaceDelegate(delegate: SimpleType): FlexibleDelegateType {
        return FlexibleDelegateType(delegate)
    }

    /**
     * The bound is made not-null first, then wrapped only if needsNotNullWrapper holds for the
     * original.
     */
    private fun wrapDelegate(pc: SimpleType): SimpleType {
        val pcNonNull = pc.makeNullable(false)
        return if (CapturedTypeFactory.needsNotNullWrapper(pc)) {
            FlexibleDelegateType(pcNonNull)
        } else {
            pcNonNull
        }
    }

    override fun transform(replacement: AbstractKotlinType): AbstractKotlinType {
        val tw = replacement.arguments
        return if (CapturedTypeFactory.needsNotNullWrapper(tw) || AnnotationUtils.needsReplacement(tw)) {
            if (tw is SimpleType) {
                wrapDelegate(tw)
            } else if (tw is FlexibleType) {
                // Flexible types get both bounds rewrapped and keep the original's origin
                // delegate.
                KotlinTypeFactory.createFlexible(
                        wrapDelegate(tw.getLowerBound()),
                        wrapDelegate(tw.getUpperBound())
                ).rebuildWithOrigin(tw.getOriginDelegate())
            } else {
                throw NoWhenBranchMatchedException()
            }
        } else {
            tw
        }
    }
}

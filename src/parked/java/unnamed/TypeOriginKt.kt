/*
 * Extension functions that rebuild a simple type so it carries a given origin. An origin counts
 * only when it is OriginAware, through its settings; otherwise the delegate is null.
 * transformOrigin applies the transform only when that delegate exists.
 */
package unnamed

fun AbstractKotlinType.getOriginDelegate(): AbstractKotlinType? = when (this) {
    is OriginAware -> settings
    else -> null
}

fun AbstractSimpleType.replaceOrigin(origin: AbstractKotlinType): AbstractSimpleType =
    rebuildWithOrigin(origin.getOriginDelegate())

fun AbstractSimpleType.transformOrigin(origin: AbstractKotlinType,
                                       transform: (AbstractKotlinType) -> AbstractKotlinType):
        AbstractSimpleType =
    rebuildWithOrigin(origin.getOriginDelegate()?.let(transform))

/**
 * OriginAware receivers recurse on their origin. A null delegate, or one equal to the receiver,
 * returns the receiver unchanged.
 */
fun AbstractSimpleType.rebuildWithOrigin(
    delegate: AbstractKotlinType?
): AbstractSimpleType = when (this) {
    is OriginAware -> origin.rebuildWithOrigin(delegate)
    else -> if (delegate == null || delegate == this) this else when (this) {
        is SimpleType -> EnhancedSimpleType(this, delegate)
        is FlexibleType -> OriginFlexibleType(this, delegate)
    }
}

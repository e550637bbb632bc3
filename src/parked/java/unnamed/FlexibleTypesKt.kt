package unnamed

/** Returns the unwrapped type as a [FlexibleType]. */
fun AbstractKotlinType.asFlexibleType() = this.unwrap() as FlexibleType

/** Returns `true` if type is flexible */
fun AbstractKotlinType.isFlexibleType() = this.unwrap() is FlexibleType

/** For not-flexible types is equal to type itself */
fun AbstractKotlinType.lowerIfFlexible(): SimpleType = when (val type = this.unwrap()) {
    is FlexibleType -> type.lowerBound
    is SimpleType -> type
}

/** For not-flexible types is equal to type itself */
fun AbstractKotlinType.upperIfFlexible(): SimpleType = when (val type = this.unwrap()) {
    is FlexibleType -> type.upperBound
    is SimpleType -> type
}

package unnamed

/**
 * Subclasses define how one KotlinType maps to another.
 */
abstract class Transformer4 {
    abstract fun transform(
        type: KotlinType
    ): KotlinType
}

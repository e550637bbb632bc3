package unnamed

/**
 * Descriptor of a type parameter.
 */
interface TypeParameterDescriptor : ClassifierDescriptor4 {
    val name: String
    /**
     * May be empty; nothing here requires at least one bound.
     */
    val upperBounds: List<ClassifierType2>
    val typeConstructor: TypeConstructor
}

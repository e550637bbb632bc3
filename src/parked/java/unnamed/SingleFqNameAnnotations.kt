package unnamed

/**
 * An [Annotations] implementation that finds a single annotation by its fully qualified name.
 */
class SingleFqNameAnnotations(private val fqNameToMatch: FqName) : Annotations {
    /**
     * This reports non-empty even though iteration yields nothing; lookups work only through
     * findAnnotation.
     */
    override fun isEmpty() = false

    override fun iterator(): Iterator<AnnotationDescriptor> = emptyList<AnnotationDescriptor>().iterator()

    /**
     * Returns null for any name other than fqNameToMatch.
     */
    override fun findAnnotation(fqName: FqName) = EnhancedTypeDescriptor.takeIf { fqName == fqNameToMatch }
}

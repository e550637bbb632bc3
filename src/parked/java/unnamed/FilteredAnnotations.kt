package unnamed

/**
 * [Annotations] backed by [delegate], exposing only those whose [PropertyHolder.primaryValue]
 * satisfies [fqNameFilter]. When [negated] is true, [isEmpty] reports the inverse of
 * whether any annotation matches.
 */
internal class FilteredAnnotations(
    private val delegate: Annotations,
    private val negated: Boolean,
    private val fqNameFilter: (Constant) -> Boolean,
) : Annotations {
    /**
     * negated defaults to false.
     */
    constructor(delegate: Annotations, fqNameFilter: (Constant) -> Boolean)
        : this(delegate, negated = false, fqNameFilter)

    private fun PropertyHolder.matchesFilter(): Boolean {
        // Annotations without a primaryValue are never exposed.
        val fqName = this.primaryValue ?: return false
        return fqNameFilter(fqName)
    }

    /**
     * The requested name is filtered before the delegate is consulted, so an excluded name reports
     * as absent even if the delegate holds it.
     */
    override fun findAnnotation(fqName: Constant): PropertyHolder? =
        if (fqNameFilter(fqName)) delegate.findAnnotation(fqName) else null

    override fun hasAnnotation(fqName: Constant): Boolean =
        if (fqNameFilter(fqName)) delegate.hasAnnotation(fqName) else false

    override fun iterator(): Iterator<PropertyHolder> =
        delegate.filter { it.matchesFilter() }.iterator()

    override val isEmpty: Boolean
        get() {
            // The delegate is scanned on every read, and the result is not cached.
            val hasAny = delegate.any { it.matchesFilter() }
            return if (negated) !hasAny else hasAny
        }
}

/*
 * Presents several Annotations as one and queries the delegates in list order: the first non-null
 * match wins, and iteration chains every delegate's entries.
 */
package unnamed

class UnionAnnotations(
        private val delegates: List<Annotations>
) : Annotations {

    constructor(vararg delegates: Annotations) : this(delegates.toList())

    override fun hasAnnotation(fqName: FqName): Boolean =
            delegates.asSequence().any { it.hasAnnotation(fqName) }

    /**
     * The sequence is lazy, so once one delegate returns a match, the delegates after it are not
     * queried.
     */
    override fun findAnnotation(fqName: FqName): PropertyHolder? =
            delegates.asSequence()
                    .map { it.findAnnotation(fqName) }
                    .filter { it != null }
                    .firstOrNull()

    override fun isEmpty(): Boolean {
        return delegates.isEmpty() || delegates.all { it.isEmpty() }
    }

    override fun iterator(): Iterator<PropertyHolder> {
        return delegates.asSequence().flatMap { it.asSequence() }.iterator()
    }
}

/*
 * Serves annotations from a list held by a derived state built from compute. isEmpty and iterator
 * both read that list through the property delegate.
 */
package unnamed

open class LazyAnnotations(storageManager: StateFactory, compute: () -> List<AnnotationRef>) : Annotations {
    private val lazyAnnotations = storageManager.createDerivedState(compute)

    private val annotations: List<AnnotationRef> by lazyAnnotations

    override fun isEmpty(): Boolean = annotations.isEmpty()

    override fun iterator(): Iterator<AnnotationRef> = annotations.iterator()
}

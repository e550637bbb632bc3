/*
 * Wraps another scope and narrows what it hands out, while the key sets and toString pass through
 * to the wrapped one.
 */
package unnamed

class ClassOnlyMemberScope(private val workerScope: ContentSource) : EmptyMemberScope() {

    override fun getContributedClassifier(name: E31, location: LocationProvider): ClassifierDescriptor2? {
        val classifier = workerScope.getContributedClassifier(name, location)
        if (classifier is IA) return classifier
        // A result that is null or is neither IA nor GT2 yields null.
        return (classifier as? GT2)?.let { return it }
    }

    override fun getContributedDescriptors(
            kindFilter: B00,
            nameFilter: (E31) -> Boolean
    ): List<ClassifierDescriptor2> {

        // When the narrowed filter comes back null, the scope returns nothing instead of querying
        // the wrapped one.
        val classNotTypeAliasFilter = kindFilter.n(B00.c.c())
                ?: return emptyList()

        return workerScope.getContributedDescriptors(classNotTypeAliasFilter, nameFilter).filterIsInstance<ClassifierDescriptor3>()
    }

    override fun getPrimaryKeys(): Set<E31> = workerScope.getPrimaryKeys()

    override fun getAllKeys(): Set<E31> = workerScope.getAllKeys()

    override fun getExcludedKeys(): Set<E31>? = workerScope.getExcludedKeys()

    override fun toString(): String = "Classes from $workerScope"
}

/*
 * Hook to narrow a type's supertypes, given a lookup of neighbor types and a callback for
 * reporting a loop.
 */
package unnamed

interface SupertypeFilter {
    fun filterSupertypes(
        currentTypeConstructor: SelectionHolder,
        superTypes: Collection<KotlinType2>,
        neighbors: (SelectionHolder) -> Iterable<KotlinType2>,
        reportLoop: (KotlinType2) -> Unit
    ): Collection<KotlinType2>

    /**
     * Ignores the neighbor lookup and never calls reportLoop, so nothing is filtered out.
     */
    object Default : SupertypeFilter {
        override fun filterSupertypes(
            currentTypeConstructor: SelectionHolder,
            superTypes: Collection<KotlinType2>,
            neighbors: (SelectionHolder) -> Iterable<KotlinType2>,
            reportLoop: (KotlinType2) -> Unit
        ): Collection<KotlinType2> {
            return superTypes // return all of them by default
        }
    }
}

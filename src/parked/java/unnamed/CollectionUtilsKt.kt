package unnamed

/**
 * Unites the [MemberScope.excludedKeys] of all scopes, or returns null if any of them is null.
 */
fun Iterable<MemberScope>.unionOfSets(): Set<Name>? {
    val result = HashSet<Name>()
    for (scope in this) {
        // A single null set aborts the whole union. An empty iterable yields an empty set.
        result.addAll(scope.excludedKeys ?: return null)
    }
    return result
}

/*
 * union returns the receiver when the argument is empty and the argument when the receiver is
 * null, and adds into a LinkedHashSet receiver in place; filterScopes drops nulls and
 * EmptyContentSource.
 */
package unnamed

inline fun <T> Collection<T>?.union(collection: Collection<T>): Collection<T>? =
    if (collection.isEmpty()) this
    else if (this == null) collection
    else if (this is LinkedHashSet<T>) apply { addAll(collection) }
    else toMutableSet().apply { addAll(collection) }

inline fun filterScopes(scopes: Iterable<ContentSource?>): ScopeList<ContentSource> = scopes
    .filterNotNull()
    .filterNotTo(ScopeList<ContentSource>()) { it == ContentSource.EmptyContentSource }

package unnamed

/**
 * Returns the values of all given providers. With none, it returns an empty list without
 * suspending.
 */
public suspend fun <T> awaitAll(vararg deferreds: ValueProvider2<T>): List<T> {
	if (deferreds.isEmpty()) {
		return emptyList()
	}
	return DeferredAwaitAll(deferreds).await()
}

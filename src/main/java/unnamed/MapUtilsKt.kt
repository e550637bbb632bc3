package unnamed

operator fun <K, V> Map<K, V>.plus(other: Map<K, V>): Map<K, V> {
    val result = LinkedHashMap<K, V>()
    result.putAll(this)
    // Entries from other are added last, so they win on duplicate keys. Keys from this map keep
    // their order first.
    result.putAll(other)
    return result
}

/** The entries of both maps; those of other win on duplicate keys. */
fun <K, V> mergeMaps(first: Map<K, V>, other: Map<K, V>): Map<K, V> = first + other

@JvmName("mergeMapsWith")
fun <K, V> Map<K, V>.mergeMaps(other: Map<K, V>): Map<K, V> = this + other

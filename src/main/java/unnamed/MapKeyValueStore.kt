package unnamed

/** A KeyValueStore2 over a document's or query row's map. */
class MapKeyValueStore(private val map: Map<String, Any?>) : KeyValueStore2 {
    override fun getValue(key: String): Any? = map[key]
}

package unnamed

/**
 * Stores the given headers map itself; later changes to a mutable map show through.
 */
class EndpointConfig(
    val endpoint: String,
    val headers: Map<String, String>
)

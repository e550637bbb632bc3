/*
 * Holds ordered name-to-type pairs and answers name lookups through a map built once from them.
 */
package unnamed

class MultiFieldValueClassRepresentation<out Type : MediaFetcher>(
        val underlyingPropertyNamesToTypes: List<Pair<Name, Type>>
) : Outcome<Type>() {
    /**
     * When names repeat, toMap keeps the last pair, while the list keeps all of them.
     */
    private val namesToTypesMap: Map<Name, Type> = underlyingPropertyNamesToTypes.toMap()

    override fun containsPropertyWithName(name: Name): Boolean = name in namesToTypesMap
    override fun toString(): String = "MultiFieldValueClassRepresentation(underlyingPropertyNamesToTypes=$underlyingPropertyNamesToTypes)"
}

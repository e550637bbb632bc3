package unnamed

/**
 * [ItemType] that holds a list of other [ItemType]s.
 */
sealed class TypeWithArguments(
        placeHolderType: String,
        types: List<ItemType>
) : ItemType(placeHolderType) {

    /**
     * Holds the constructor's list as given; the placeholder goes to ItemType.
     */
    val types: List<ItemType> = types
}

typealias MultiModelType = TypeWithArguments

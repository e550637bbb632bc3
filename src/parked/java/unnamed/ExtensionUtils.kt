package unnamed

/**
 * Returns the value of the given extension, or null if it is not set.
 */
fun <M : LiteMessage.Extendable<M>, T> LiteMessage.Extendable<M>.getExtension(extension: LiteMessage.Extension<M, T>): T? =
        if (hasExtension(extension)) getExtension(extension)
        else null

/**
 * Returns the element at the given index of a repeated extension, or null if the index is out of range.
 */
fun <M : LiteMessage.Extendable<M>, T> LiteMessage.Extendable<M>.getExtensionAt(extension: LiteMessage.Extension<M, List<T>>, index: Int): T? =
        if (index < getExtensionCount(extension)) this.getExtension(extension, index)
        else null

/*
 * Wraps a ProtoTypeTable's type list, rebuilding the entries from firstNullable onward as
 * nullable, and looks types up by index.
 */
package unnamed

class TypeTable(typeTable: ProtoTypeTable) {

    // Types at or after firstNullable are rebuilt as nullable.
    @JvmField
    val types: List<ProtoType> = when {
        typeTable.hasFirstNullable() -> {
            val firstNullable = typeTable.firstNullable
            // With firstNullable = 2 and four types, entries 2 and 3 are rebuilt as nullable while
            // 0 and 1 are kept unchanged.
            typeTable.typeList.mapIndexed { index, type ->
                if (index >= firstNullable) {
                    type.toBuilder().setNullable(true).build()
                } else {
                    type
                }
            }
        }
        else -> typeTable.typeList
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    fun getType(index: Int): ProtoType = types[index]
}

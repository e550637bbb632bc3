/*
 * String table whose base receives the proto's index list as a set, along with its expanded
 * records.
 */
package unnamed

class QualifiedNameTable(
    private val types: ProtoContainer.ProtoBody,
    strings: Array<String>
) : BaseStringTable(
    strings,
    types.indexList.let { list ->
        if (list.isEmpty()) emptySet() else list.toSet()
    },
    expandRecords(types.recordList)
)

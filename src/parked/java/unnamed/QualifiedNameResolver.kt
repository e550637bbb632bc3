/*
 * Builds readable names from a string table and a qualified-name table. resolveNameParts walks
 * from a record up through its parents, sorting each name into package or class parts and noting
 * any LOCAL record. formatString and hasString both rely on that walk.
 */
package unnamed

import java.util.LinkedList
import unnamed.QualifiedNameTable.QualifiedName.Kind

class QualifiedNameResolver(
    private val strings: EntryList,
    private val qualifiedNames: QualifiedNameTable
) : ResourceStrings {

    override fun getString(index: Int): String {
        return strings.getString(index)
    }

    override fun formatString(index: Int): String {
        val parts = resolveNameParts(index)
        val packageParts = parts.first
        val shortName = parts.second.joinToString(".")
        // For example, packages a and b with classes Outer and Inner give "a/b/Outer.Inner"; with
        // no package parts the result is just "Outer.Inner".
        return when {
            packageParts.isEmpty() -> shortName
            else -> packageParts.joinToString("/") + "/" + shortName
        }
    }

    /**
     * True only when some record in the chain has kind LOCAL.
     */
    override fun hasString(index: Int): Boolean = resolveNameParts(index).third

    fun resolveNameParts(index: Int): Triple<List<String>, List<String>, Boolean> {
        // The walk goes from leaf to root until the parent index is -1. addFirst therefore leaves
        // each list in root-first order.
        var current = index
        val packageParts = LinkedList<String>()
        val classParts = LinkedList<String>()
        var isLocalWrapped = false
        while (current != -1) {
            val record = qualifiedNames.getQualifiedName(current)
            val str = strings.getString(record.getShortName())
            // Throws if a record has no kind. LOCAL names count among the class parts.
            when (record.getKind()!!) {
                Kind.LOCAL -> {
                    isLocalWrapped = true
                    classParts.addFirst(str)
                }

                Kind.PACKAGE -> packageParts.addFirst(str)
                Kind.CLASS -> classParts.addFirst(str)
            }
            current = record.getParentQualifiedName()
        }
        return Triple(packageParts, classParts, isLocalWrapped)
    }
}

/*
 * Holds the requirement list read from a RequirementTable; create is the only outside way to build
 * one, and it returns the shared EMPTY instance when the table's count is zero.
 */
package unnamed

import kotlin.collections.emptyList

class RequirementSet private constructor(
    val requirements: List<Requirement>
) {
    companion object {
        val EMPTY = RequirementSet(emptyList())

        fun create(requirementTable: RequirementTable): RequirementSet {
            if (requirementTable.requirementCount == 0) {
                return EMPTY
            }
            val requirements = requirementTable.requirementList
            return RequirementSet(requirements)
        }
    }
}

/*
 * Holds a total and four counts of shared-album overrides, members and file orders.
 */
package unnamed

data class AuxiliarySharedStat(val totalCount: Int,
                               val albumOverrideCount: Int,
                               val fileOverrideCount: Int,
                               val albumMemberCount: Int,
                               val albumOwnerFileOrderCount: Int)

/*
 * A data class carrying a trash item count, fixed at Prioritized level 5.
 */
package unnamed

data class PvPromptTrashUpgrade(val trashItemCount: Int) : Prioritized(5)

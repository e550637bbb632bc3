/*
 * Carries required and available space, total file size, and a file count.
 */
package unnamed

data class ScopedStorageMigrationRequirements(
  val hasEnoughStorage: Boolean,
  val spaceRequired: Long,
  val spaceAvailable: Long,
  val filesSizeTotal: Long,
  val filesCount: Int
)

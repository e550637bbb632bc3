/*
 * Holds the figures for one import or export batch. Counts and time are mutable, and
 * failureReasons keeps insertion order without duplicates.
 */
package unnamed

data class ImportExportAnalytics(
  val batchId: String,
  val source: NamedItem,
  val taskType: UtilityBase,
  val selectionCount: Int,
  var photoCount: Int = 0,
  var videoCount: Int = 0,
  var documentCount: Int = 0,
  var failedCount: Int = 0,
  var totalTimeTaken: Long = 0,
  var resumedCount: Int = 0,
  val failureReasons: MutableSet<String> = LinkedHashSet(),
  val isShared: Boolean
)

/*
 * Base class for retryable import tasks that are identified only by the URI of their import file.
 */
package unnamed

import androidx.core.util.ObjectsCompat
import com.galtetor.core.rewrite.import_.ImportFile

abstract class ImportItem2(
  id: String,
  batchId: String,
  isResumed: Boolean,
  open val importFile: ImportFile,
  val targetAlbumId: String
) : RetryableTask(id, batchId, isResumed) {

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is ImportItem2) {
      return false
    }
    // Id, batch and target album are ignored, so items for one URI are equal even across batches.
    return ObjectsCompat.equals(importFile.uri, other.importFile.uri)
  }

  override fun hashCode(): Int {
    return ObjectsCompat.hashCode(importFile.uri)
  }
}

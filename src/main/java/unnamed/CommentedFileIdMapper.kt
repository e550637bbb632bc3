/*
 * Maps query rows, with the targetId property selected under the alias fileId, into
 * CommentedFileIdDocument objects. The mapper only reads rows, so toMap throws.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.CommentedFileIdDocument

internal object CommentedFileIdMapper : DocumentModel<CommentedFileIdDocument> {
  override val selectResults = arrayOf(
    SelectResult.expression(Expression.property("targetId")).`as`("fileId"),
  )

  override val modelType = ChatTab

  /**
   * Reads the aliased column and falls back to the given default when a row lacks it.
   */
  override fun fromReader(reader: DocumentReader) =
    CommentedFileIdDocument(fileId = reader.getString("fileId", ""))

  override fun toMap(document: CommentedFileIdDocument): Map<String, Any> {
    throw UnsupportedOperationException("Commented file ID mapper does not support serialization")
  }
}

/*
 * Sets up the import/export document database with mappers for two document classes, and after
 * each open makes sure a value index on id and batchId exists.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.Expression
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.ValueIndexItem
import com.galtetor.core.rewrite.importexport.db.ImportExportTaskDocument

class ImportExportDbSetup : DocumentStore(
    databaseName = "importExportDb",
    databaseFilename = "import_export_db",
    mappers = mapOf(
        ImportExportTaskDocument::class.java to ImportExportTaskDocumentMapper,
        ImportExportAnalyticsDocument::class.java to TaskDocumentMapper
    )
) {
    override fun open(context: Context) {
        super.open(context)
        createImportExportIndex()
    }

    fun createImportExportIndex() {
        val items = arrayOf(
            ValueIndexItem.expression(Expression.property("id")),
            ValueIndexItem.expression(Expression.property("batchId"))
        )
        // Any failure from createIndex is caught and dropped, so open still completes.
        runCatching {
            database.defaultCollection.createIndex(
                "importExportIndex", IndexBuilder.valueIndex(*items)
            )
        }
    }

}

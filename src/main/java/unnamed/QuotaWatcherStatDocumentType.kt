/*
 * Defines one aggregate query over file documents and reads its single result row into a
 * QuotaWatcherStatDocument. selectResults builds seven aliased columns from the helper
 * expressions. fromReader reads them back by the same aliases, and toMap refuses to write, so this
 * type is read-only.
 */
package unnamed

import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.QuotaWatcherStatDocument

/** One aggregate row over the file documents: the counts the quota watcher reads. */
object QuotaWatcherStatDocumentType : DocumentModel<QuotaWatcherStatDocument> {
    override val modelType: ItemType = FileStorageLocation

    private fun backupState(state: BackupState) = Expression.property("backupState").equalTo(Expression.string(state.backupStateName()))
    /**
     * An item counts as not in trash only when the flag is exactly false; this is a separate test,
     * not the negation of inTrash.
     */
    private val inTrash = Expression.property("isInTrash").equalTo(Expression.booleanValue(true))
    private val notInTrash = Expression.property("isInTrash").equalTo(Expression.booleanValue(false))
    private fun vault(mode: DecoyMode) = Expression.property("vaultType").equalTo(Expression.string(mode.vaultTypeName()))

    /**
     * Each sum adds up a condition across documents, which counts the ones where it holds. For
     * example, two local-only files plus one backed-up real-vault file outside trash give total 3,
     * localOnly 2 and realBackedUp 1. Backed-up items in trash count only in trashBackedUp,
     * whatever their vault.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.expression(Function.count(Expression.property("id"))).`as`("total"),
        SelectResult.expression(Function.sum(backupState(BackupState.LOCAL_ONLY))).`as`("localOnly"),
        SelectResult.expression(Function.sum(backupState(BackupState.BACKED_UP).and(notInTrash).and(vault(DecoyMode.REAL)))).`as`("realBackedUp"),
        SelectResult.expression(Function.sum(backupState(BackupState.BACKED_UP).and(notInTrash).and(vault(DecoyMode.DECOY)))).`as`("decoyBackedUp"),
        SelectResult.expression(Function.sum(backupState(BackupState.BACKED_UP).and(inTrash))).`as`("trashBackedUp"),
        SelectResult.expression(Function.sum(backupState(BackupState.CAN_BE_BACKED_UP))).`as`("canBeBackedUp"),
        SelectResult.expression(Function.sum(inTrash)).`as`("inTrash")
    )

    /**
     * The names read here must match the aliases above; a value that is absent reads as 0.
     */
    override fun fromReader(reader: KeyValueStore2): QuotaWatcherStatDocument = with(reader) {
        QuotaWatcherStatDocument(
            total = getInt("total", 0),
            localOnly = getInt("localOnly", 0),
            realBackedUp = getInt("realBackedUp", 0),
            decoyBackedUp = getInt("decoyBackedUp", 0),
            trashBackedUp = getInt("trashBackedUp", 0),
            canBeBackedUp = getInt("canBeBackedUp", 0),
            inTrash = getInt("inTrash", 0)
        )
    }

    /** Aggregates are read-only. */
    override fun toMap(document: QuotaWatcherStatDocument): Map<String, Any?> {
        throw UnsupportedOperationException("Quota watcher stat mapper does not support serialization!")
    }
}

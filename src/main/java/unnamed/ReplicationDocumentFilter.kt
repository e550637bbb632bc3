/*
 * Acts as a sync filter that accepts or rejects each replicated document and keeps thread-safe
 * tallies and id sets of what it saw. Documents whose access was removed, and documents marked
 * local-only, are rejected. reset zeroes both counters and clears the removed-id set, and it
 * returns the same filter so calls can be chained.
 */
package unnamed

import com.couchbase.lite.Document
import com.couchbase.lite.DocumentFlag
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ReplicationDocumentFilter : SyncFilter {
    companion object {}

    override fun filtered(document: Document, flags: EnumSet<DocumentFlag>): Boolean {
        totalCount.incrementAndGet()
        // A removed document is added to removedIds here and, because it is rejected below, to
        // localOnlyIds as well.
        val isRemovedDoc = flags.contains(DocumentFlag.ACCESS_REMOVED)
        if (isRemovedDoc) {
            removedIds.add(document.id)
        }

        // Removed and local-only documents are both rejected
        val isAccepted = !isRemovedDoc && document.getString("backupState") != BackupState.LOCAL_ONLY.backupStateName()
        if (!isAccepted) {
            localOnlyIds.add(document.id)
            // This counter includes removed documents, so filteredOutCount is the number of all
            // rejections, not just local-only ones.
            localOnlyCount.incrementAndGet()
        }

        return isAccepted
    }

    private val totalCount = AtomicInteger(0)
    private val localOnlyCount = AtomicInteger(0)
    /**
     * Concurrent key sets and atomic counters let filtered be called from several threads without
     * extra locking.
     */
    val removedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val localOnlyIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val filteredOutCount: Int
        get() = localOnlyCount.get()

    val checkedCount: Int
        get() = totalCount.get()

    fun reset(): ReplicationDocumentFilter {
        totalCount.set(0)
        localOnlyCount.set(0)
        removedIds.clear()
        return this
    }
}

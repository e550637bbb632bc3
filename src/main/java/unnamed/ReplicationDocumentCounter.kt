/*
 * Replication filter that lets every document through and counts how many it was asked about. The
 * counter is atomic because the filter may be called from replicator threads. Call resetCount
 * before a run to count that run alone.
 */
package unnamed

import com.couchbase.lite.Document
import com.couchbase.lite.DocumentFlag
import com.couchbase.lite.ReplicationFilter
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicInteger

class ReplicationDocumentCounter : ReplicationFilter {
    private val count = AtomicInteger(0)

    val documentCount: Int
        get() = count.get()

    fun resetCount() {
        count.set(0)
    }

    override fun filtered(document: Document, flags: EnumSet<DocumentFlag>): Boolean {
        count.incrementAndGet()
        // Always true, so counting never excludes a document from replication.
        return true
    }
}

/*
 * Writes a new hash into a sync item's payload inside a locked manifest update, skipping empty or
 * unchanged hashes.
 */
package unnamed

fun updateHash(syncItem: SyncItem, hash: String) {
    syncItem.updateHashIfChanged(hash)
}

fun SyncItem.updateHashIfChanged(newHash: String) {
    if (newHash.isNotEmpty() && payload.hash != newHash) {
        val manifest = payload.state
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10034)
            try {
                payload.hash = newHash
                manifest.markRecordChanged(payload)
            } finally {
                manifest.endUpdate(null)
            }
        }
    }
}

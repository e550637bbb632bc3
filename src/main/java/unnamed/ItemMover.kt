/*
 * Declares one operation that moves a batch of download tasks to a single destination id.
 */
package unnamed

interface ItemMover {
    fun moveItems(items: Iterable<DownloadTask>, destinationId: String)
}

/*
 * Reports download progress as finished and total item counts plus bytes finished; toString lists
 * all three fields.
 */
package unnamed

/**
 * Status while content is downloading.
 */
data class StatusDownloading(
    val itemsFinished: Int,
    val itemsTotal: Int,
    val bytesFinished: Long
) : AbstractBase2() {
    override fun toString(): String {
        return "StatusDownloading(itemsFinished=$itemsFinished, itemsTotal=$itemsTotal, bytesFinished=$bytesFinished)"
    }
}

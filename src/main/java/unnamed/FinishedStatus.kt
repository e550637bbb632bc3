package unnamed

/**
 * Status once the download has finished: the items and bytes it got through.
 */
data class FinishedStatus(
    val itemsFinished: Int,
    val itemsTotal: Int,
    val bytesFinished: Long
) : AbstractBase2()

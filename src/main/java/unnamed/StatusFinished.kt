/*
 * Progress record of finished and total item counts plus finished bytes.
 */
package unnamed

data class StatusFinished(
    val itemsFinished: Int,
    val itemsTotal: Int,
    val bytesFinished: Long
) : AbstractBase2()

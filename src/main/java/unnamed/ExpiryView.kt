package unnamed

/** The storage screen without the backup card, as ExpiryCountdownPresenter drives it. */
interface ExpiryView {
    fun showStorageUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long)
    fun showBytesCleared(bytesCleared: Long)
    fun confirmClearData(onConfirmed: () -> Unit)
    fun confirmClearCache(cacheBytes: Long, onConfirmed: () -> Unit)
    fun dismiss()
}

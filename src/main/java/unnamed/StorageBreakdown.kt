package unnamed

/** The app's storage on the device: its caches and everything else it keeps. */
data class StorageBreakdown(val otherBytes: Long, val cacheBytes: Long) {
    val total: Long get() = otherBytes + cacheBytes
    val used: Long get() = otherBytes
    val other: Long get() = cacheBytes
}

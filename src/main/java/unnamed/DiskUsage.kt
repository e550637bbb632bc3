package unnamed

/**
 * Value holder for storage figures; equality compares all four fields.
 */
data class DiskUsage(
    val total: Long,
    val files: Long,
    val other: Long,
    val freeSpace: Long
)

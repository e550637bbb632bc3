/*
 * Lists kinds of storage failure, each with an integer code (-1 for UNKNOWN_ERROR, 0 to 5 for the
 * rest) and a lowercase readable text returned by toString.
 */
package unnamed

enum class StorageErrorCode(val code: Int) {
    COPY_HASH_MISMATCH(0),
    RECORD_HASH_MISMATCH(1),
    MIPMAP_HASH_MISMATCH(2),
    FILE_ACCESS_ERROR(3),
    NOT_ENOUGH_STORAGE(4),
    INVALID_MEDIA_FILE_ID(5),
    UNKNOWN_ERROR(-1);

    /**
     * The when must be exhaustive, so a new constant will not compile without its own text.
     */
    override fun toString(): String {
        return when(this) {
            COPY_HASH_MISMATCH -> "copy hash mismatch"
            RECORD_HASH_MISMATCH -> "record hash mismatch"
            MIPMAP_HASH_MISMATCH -> "mipmap copy hash mismatch"
            FILE_ACCESS_ERROR -> "file access error"
            NOT_ENOUGH_STORAGE -> "not enough storage"
            INVALID_MEDIA_FILE_ID -> "invalid media file id"
            UNKNOWN_ERROR -> "unknown error"
        }
    }
}

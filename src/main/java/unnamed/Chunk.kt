package unnamed

/** One slice of a file: where it starts, how long it is and the SHA-1 of its bytes. */
data class Chunk(val offset: Long, val size: Int, val hash: String) {

    /** The slice as it enters the file's chunks digest: its hash, as the server payload's verification reads it. */
    fun toSpecString() = hash
}

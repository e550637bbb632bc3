package unnamed

/** One slice of a file: where it starts, how long it is and the SHA-1 of its bytes. */
data class Chunk(val offset: Long, val size: Int, val hash: String) {

    /** The slice as it enters the file's chunks digest, e.g. "0:1048576:<sha1>". */
    fun toSpecString() = "$offset:$size:$hash"
}

/*
 * Immutable data class pairing a Chunk with a FileSpec held as subChunks.
 */
package unnamed

data class ChunkInfo(
    val chunk: Chunk,
    val subChunks: FileSpec
)

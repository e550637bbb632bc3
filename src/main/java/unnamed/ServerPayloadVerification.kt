package unnamed

import java.io.IOException
import java.security.MessageDigest

/**
 * The chunks md5 and the chunk hashes read from a server payload.
 */
data class ServerPayloadVerification(
        val chunksMd5: String,
        val chunkHashes: List<String>
) {

    /**
     * Recomputes the md5 of the comma-joined chunk hashes and compares it with [chunksMd5].
     */
    fun verifyChunksMd5(): Boolean {
        // Hashes are joined in list order with a plain comma and no trailing one, so ["a","b"]
        // hashes "a,b". Reordering the list or changing the separator changes the md5.
        val bytes = chunkHashes.joinToString(",").toByteArray(Charsets.UTF_8)
        val md5 = Hex.encode(MessageDigest.getInstance("MD5").digest(bytes))

        // Exact, case-sensitive string match, so chunksMd5 must use the same hex form that
        // Hex.encode produces.
        return md5 == chunksMd5
    }

    internal companion object {
        /**
         * Parses a message pack server payload.
         */
        @Throws(IOException::class)
        fun parseServerPayload(serverPayload: ByteArray): ServerPayloadVerification {
            val chunksHashes = mutableListOf<String>()
            val serverPayloadMap = ChunkHashParser.read(serverPayload).asMapValue()
            var chunksMd5: String? = null

            serverPayloadMap.keys.forEach { key ->
                val keyString = key.asRawValue().string
                if (keyString == "chunks_md5") {
                    val value = serverPayloadMap[key]
                    chunksMd5 = value?.asRawValue()?.string
                } else if (keyString == "chunks") {
                    // each chunk is a map whose "hash" entry holds the chunk hash
                    (serverPayloadMap[key]?.asArrayValue()
                            ?: throw IllegalStateException("Unable to read chunks value from message pack"))
                            .forEach { element ->
                                val elementMap = element.asMapValue()
                                // Keys other than "hash" are ignored. A chunk with no "hash" key
                                // adds nothing and does not fail.
                                elementMap.keys.forEach { mapKey ->
                                    if (mapKey.asRawValue().string == "hash") {
                                        val chunkHash = elementMap[mapKey]?.asRawValue()?.string
                                                ?: throw IllegalStateException("Unable to read chunkHash from message pack")
                                        chunksHashes.add(chunkHash)
                                    }
                                }
                            }

                }
            }

            // Covers both a missing "chunks_md5" key and one that is present but empty.
            if (chunksMd5.isNullOrEmpty()) {
                throw IllegalStateException("Unable to deserialize chunks_md5 from server payload")
            }

            // Rejects a payload with no "chunks" key or with no chunk that carries a hash.
            if (chunksHashes.isEmpty()) {
                throw IllegalStateException("Unable to deserialize chunk hashes from server payload")
            }

            // The check above guarantees chunksMd5 is non-null here.
            return ServerPayloadVerification(chunksMd5!!, chunksHashes)
        }
    }
}

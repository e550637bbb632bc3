package unnamed

import java.io.InputStream
import org.msgpack.MessagePack
import org.msgpack.type.Value

/**
 * Message pack for the legacy file sync: the chunk hash payloads sent to and read from the files
 * server, and the userlog manifest.
 */
object ChunkHashParser {
    private val messagePack = MessagePack()

    fun pack(root: Map<String, Any>): ByteArray = messagePack.write(root)

    fun read(data: ByteArray): Value = messagePack.read(data)

    /** The string keys of a payload's top-level map. */
    fun parseKeys(data: ByteArray): Set<String> =
        read(data).asMapValue().keys.mapTo(LinkedHashSet()) { it.asRawValue().string }

    /**
     * The chunk hashes of a file record: a list of hashes, or a map whose "chunks" list holds maps
     * with a "hash". Null when there is no body.
     */
    fun parse(data: ByteArray?): List<String>? {
        val value = read(data ?: return null)
        val chunks = if (value.isMapValue) {
            value.asMapValue().entries.firstOrNull { it.key.isRawValue && it.key.asRawValue().string == "chunks" }?.value
                ?: return emptyList()
        } else value
        return chunks.asArrayValue().map { chunk ->
            if (chunk.isMapValue) {
                chunk.asMapValue().entries.first { it.key.asRawValue().string == "hash" }.value.asRawValue().string
            } else chunk.asRawValue().string
        }
    }

    /** A map keyed by numbers, values as plain Kotlin values. */
    fun parse(stream: InputStream): Map<Long, Any?> =
        messagePack.read(stream).asMapValue().entries.associate {
            (RecordDataCodec.convertValue(it.key) as Number).toLong() to RecordDataCodec.convertValue(it.value)
        }
}

/*
 * Persists records to one file. save encodes each record's value map through the codec and writes
 * the result via AtomicFiles with retries. load decodes the file and rebuilds each record through
 * the factory, keyed by its type id.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Stores records in [file], encoded by [converter].
 */
open class RecordFileStore(
    protected val file: File,
    private val recordFactory: (id: Int) -> FieldRecord,
    protected val converter: RecordCodec,
) : RecordStore2 {
    private val isWriting = AtomicBoolean(false)

    override fun save(records: Collection<FieldRecord>) {
        // A save that arrives while another is running is dropped, not queued, so its records are
        // never written.
        if (isWriting.getAndSet(true)) {
            // Avoid overlapping writes
            return
        }
        try {
            // If encoding fails, pack returns null and nothing is written.
            pack(records, converter)?.let {
                writeWithRetry(it, file)
            }
        } finally {
            isWriting.set(false)
        }
    }

    override fun load(): Collection<FieldRecord> = file.readRecords()

    fun File.readRecords(): Collection<FieldRecord> {
        val data = AtomicFiles.readWithRetry(this, ::decodeStream)
            ?: run {
                try {
                    if (AtomicFiles.hasAnyFileState(this)) {
                        throw RuntimeException("Failed to read $absolutePath")
                    }
                } catch (e: IOException) {
                    throw RuntimeException("Failed to determine if file exits $absolutePath", e)
                }
                return emptyList()
            }

        return data.mapNotNull {
            // Key 4 holds the record type
            val id = (it[4L] as Number).toInt()
            // An unknown type id makes the factory throw IllegalArgumentException, and that record
            // is logged and skipped rather than failing the whole load.
            try {
                recordFactory(id).also { r -> r.applyValues(it) }
            } catch (e: IllegalArgumentException) {
                Logger2.error(e, "Unknown record type %s", id)
                null
            }
        }
    }

    private fun decodeStream(stream: InputStream) = converter.decodeRecordStream(stream)

    companion object {
        fun pack(records: Collection<FieldRecord>, converter: RecordCodec): ByteArray? {
            val data = records.map { it.getValues(false) }
            return try {
                converter.encodeRecordList(data)
            } catch (e: Exception) {
                Logger2.error(e, "Failed to convert data")
                null
            }
        }

        fun writeWithRetry(packedData: ByteArray, file: File) {
            // There are up to ten attempts, and a false result or an IOException moves on to the
            // next. After the tenth failure the method returns without throwing.
            val retries = 10
            for (i in 0 until retries) {
                try {
                    if (AtomicFiles.writeStream(file, ByteArrayInputStream(packedData))) {
                        return
                    }
                } catch (e: IOException) {
                    Logger2.error(e, "Failed to write packed data to %s", file.absolutePath)
                }
            }
        }
    }
}

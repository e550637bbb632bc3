package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object MimeSniffer {

    /**
     * Every entry is tested from offset 0, and the first matching entry in this order is returned.
     * A null byte is a wildcard that matches any value at its position.
     */
    private val signatures = listOf(
            // 89 50 4E 47 0D 0A 1A 0A
            signature("image/png", 0x89.toByte(),0x50.toByte(),0x4E.toByte(),0x47.toByte(),
                                   0x0D.toByte(),0x0A.toByte(),0x1A.toByte(),0x0A.toByte()),
            // FF D8
            signature("image/jpeg",0xFF.toByte(), 0xD8.toByte()),
            // 47 49 46 38
            signature("image/gif", 0x47.toByte(), 0x49.toByte(), 0x46.toByte(), 0x38.toByte()),
            // 42 4D
            signature("image/bmp", 0x42.toByte(), 0x4D.toByte()),
            // 00 00 00 __ 66 74 79 70
            signature("video/mp4", 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), null,
                                   0x66.toByte(), 0x74.toByte(), 0x79.toByte(), 0x70.toByte()),
            // 66 74 79 70 71 74 20 20
            signature("video/quicktime", 0x66.toByte(), 0x74.toByte(), 0x79.toByte(), 0x70.toByte(),
                                         0x71.toByte(), 0x74.toByte(), 0x20.toByte(), 0x20.toByte()),
            // 6D 6F 6F 76
            signature("video/quicktime", 0x6D.toByte(), 0x6F.toByte(), 0x6F.toByte(), 0x76.toByte()),
            // II* 00 (49 49 2A 00)
            signature("image/tiff", 0x49.toByte(), 0x49.toByte(), 0x2A.toByte(), 0x00.toByte()),
            // MM 00 * (4D 4D 00 2A)
            signature("image/tiff", 0x4D.toByte(), 0x4D.toByte(), 0x00.toByte(), 0x2A.toByte()),
            // 25 50 44 46
            signature("application/pdf", 0x25.toByte(), 0x50.toByte(), 0x44.toByte(), 0x46.toByte()))

    // Matroska EBML
    private val ebmlSignature = arrayOf(0x1A.toByte(),0x45.toByte(),0xDF.toByte(),0xA3.toByte())

    /**
     * Pairs a MIME type with its pattern; the bytes are nullable so that a position can be left
     * unchecked.
     */
    private fun signature(mimetype: String, vararg signature: Byte?): Pair<String, Array<out Byte?>> = mimetype to signature

    // If actual struct smaller than sig, it's unmatched
    // If Byte in actual struct does not match sig, it's unmatched
    private fun matchesSignature(bytes: ByteArray, signature: Array<out Byte?>) =
            bytes.size >= signature.size &&
                    bytes.zip(signature).all { (actual, expected) ->
                        expected == null || actual == expected
                    }

    fun detectFileMimeType(file: File) = file.inputStream().use { detectStreamMimeType(it) }

    fun detectStreamMimeType(inputStream: InputStream): String {

        // read may return fewer bytes than asked for, so the loop keeps filling until 256 bytes
        // are read or the stream ends.
        val buffer = ByteArray(256)
        var count = 0
        while (count < buffer.size) {
            val read = inputStream.read(buffer, count, buffer.size - count)
            if (read < 0) break
            count += read
        }
        val bytes = buffer.copyOf(count)

        signatures.forEach { (mimetype, signature) ->
            if (matchesSignature(bytes, signature)) {
                return mimetype
            }
        }

        if (matchesSignature(bytes, ebmlSignature)) {
            return when (readEbmlDocType(bytes)) {
                "matroska" -> "video/x-matroska"
                "webm" -> "video/webm"
                else -> "*/*"
            }
        }

        return "*/*"
    }

    /**
     * The DocType ("matroska", "webm") of an EBML header: the header element (1A 45 DF A3) holds
     * child elements, each an ID, a size and a body, both IDs and sizes as EBML variable-length
     * integers; DocType is ID 42 82.
     */
    private fun readEbmlDocType(bytes: ByteArray): String? {
        // The cursor is shared by readVint and the loop below; each readVint moves it past the
        // integer it read.
        var position = 0
        fun readVint(keepMarker: Boolean): Long? {
            if (position >= bytes.size) return null
            val first = bytes[position].toInt() and 0xFF
            if (first == 0) return null
            // Leading zeros in the 32-bit value give the byte length: 0x81 has 24, so length 1;
            // 0x42 has 25, so length 2; 0x1A has 27, so length 4.
            val length = Integer.numberOfLeadingZeros(first) - 23
            if (position + length > bytes.size) return null
            // IDs keep the length-marker bit and sizes drop it: 0x81 read as a size is 0x81 and
            // (0xFF shr 1), which is 1.
            var value = (if (keepMarker) first else first and (0xFF shr length)).toLong()
            for (i in 1 until length) value = (value shl 8) or (bytes[position + i].toLong() and 0xFF)
            position += length
            return value
        }
        if (readVint(true) != 0x1A45DFA3L) return null
        val headerSize = readVint(false) ?: return null
        // Only 256 bytes are buffered, so the scan stops at the end of the buffer even when the
        // header claims to be longer.
        val end = minOf(bytes.size.toLong(), position + headerSize).toInt()
        while (position < end) {
            val id = readVint(true) ?: return null
            // toInt can wrap a large size to a negative number; the next check rejects that, and
            // also a body that runs past the buffer.
            val size = readVint(false)?.toInt() ?: return null
            if (size < 0 || position + size > bytes.size) return null
            // Trailing NUL padding is stripped so that the value can equal "matroska" or "webm".
            if (id == 0x4282L) return String(bytes, position, size, Charsets.US_ASCII).trimEnd('\u0000')
            position += size
        }
        return null
    }
}

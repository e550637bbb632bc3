package unnamed

import java.io.File

/** Base64 text (no line breaks) of bytes and of a file's contents. */
object Base64 {
    fun encodeToString(bytes: ByteArray): String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)

    fun encode(bytes: ByteArray): String = encodeToString(bytes)

    /** Null when the file can't be read. */
    fun encodeFile(file: File): String? = runCatching { encodeToString(file.readBytes()) }.getOrNull()
}

package unnamed

import com.galtetor.app.App
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest

/** Stream helpers: quiet close, copy, read whole, and the encrypting copy into a file. */
object StreamCloser {

    @JvmStatic fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
    @JvmStatic fun close(closeable: Closeable?) = closeQuietly(closeable)

    /** Copies all of [input] to [output]; returns the bytes copied. */
    @JvmStatic fun copy(input: InputStream, output: OutputStream): Long = input.copyTo(output)

    @JvmStatic fun readBytes(input: InputStream): ByteArray = input.readBytes()
    @JvmStatic fun toByteArray(input: InputStream) = readBytes(input)

    /**
     * Encrypts all of [input] into [file] with the app key; each plain byte also goes to [additionalHash]
     * and [specBuilder] when given. Returns the plain bytes read.
     */
    @JvmStatic @JvmName("encryptCopy")
    internal fun encryptCopy(input: InputStream, file: File, additionalHash: MessageDigest?,
                             specBuilder: FileSpec.FileSpecBuilder?): Long {
        var total = 0L
        StreamFactory.openEncryptedOutput(FileOutputStream(file), App.key, App.instance.resources).use { out ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
                additionalHash?.update(buffer, 0, read)
                specBuilder?.update(buffer, 0, read)
                total += read
            }
        }
        return total
    }
}

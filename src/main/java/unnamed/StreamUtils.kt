/*
 * Copies an input stream into an output stream until read returns -1 and returns the byte count.
 * use closes the output first, then the input, even when the copy throws.
 */
package unnamed

import java.io.InputStream
import java.io.OutputStream

object StreamUtils {
    fun copyStream(input: InputStream, output: OutputStream): Long {
        var count: Long = 0
        input.use { inp ->
            output.use { out ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var n = inp.read(buffer)
                while (n > 0) {
                    out.write(buffer, 0, n)
                    count += n.toLong()
                    n = inp.read(buffer)
                }
                out.flush()
            }
        }
        return count
    }
}

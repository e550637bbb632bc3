package unnamed

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

open class GlobFiles : FileUtilsBase() {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun Path.listMatching(glob: String = "*"): List<Path> {
            // Opened before the try, so if opening fails there is no stream to close. The default
            // glob "*" lists every entry.
            val stream = Files.newDirectoryStream(this, glob)
            // Passes the failure on to the close so a close error does not hide it
            var cause: Throwable? = null
            return try {
                stream.toList()
            } catch (e: Throwable) {
                cause = e
                throw e
            } finally {
                stream.closeFinally(cause)
            }
        }
    }
}

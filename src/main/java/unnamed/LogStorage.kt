/*
 * Holds a process-wide log file and mipmap store, both initially null.
 */
package unnamed

import java.io.File

internal object LogStorage {
    var logFile: File? = null
    var mipmapStore: BlobMipmapStore? = null
}

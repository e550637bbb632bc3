/*
 * Opens a classpath resource as a stream. It uses the system loader when this class has no class
 * loader, and returns null when the resource is missing.
 */
package unnamed

import java.io.InputStream

/**
 * Loads resources.
 */
internal class ResourceLoader {
  fun openResource(path: String): InputStream? {
    val loader = this::class.java.classLoader
    return if (loader == null) {
      ClassLoader.getSystemResourceAsStream(path)
    } else {
      val url = loader.getResource(path) ?: return null
      val conn = url.openConnection()
      // Turns off URL caching for this connection before the stream is read.
      conn.useCaches = false
      conn.getInputStream()
    }
  }
}

/*
 * Exposes ByteArrayOutputStream's internal buffer directly, which may hold bytes beyond size().
 */
package unnamed

import java.io.ByteArrayOutputStream

class ExposedByteArrayStream(size: Int) : ByteArrayOutputStream(size) {
    val buffer: ByteArray
        get() = buf
}

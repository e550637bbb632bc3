/*
 * Extends InputStream to read length bytes into a new buffer at offset.
 */
package unnamed

import java.io.InputStream

fun InputStream.readBytes(offset: Int = 0, length: Int): ByteArray = ByteArray(offset + length).apply {
  read(this, offset, length)
}

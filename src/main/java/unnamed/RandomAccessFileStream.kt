/*
 * Adapts a RandomAccessFile to a seekable input stream, tracking the position itself alongside the
 * file pointer. A seek resets the position to zero and skips forward. Skips clamp to the file
 * length captured at construction, so skipping past the end stops there.
 */
package unnamed

import java.io.RandomAccessFile

class RandomAccessFileStream(
    @JvmField val file: RandomAccessFile
) : SeekableInputStream() {

    @JvmField
    var position = 0L
    @JvmField
    val length = file.length()

    override fun getPosition(): Long {
        return position
    }

    @Synchronized
    override fun seek(pos: Long) {
        position = 0
        skip(pos)
    }

    override fun close() {
        super.close()
        file.close()
    }


    override fun read(): Int {
        val b = ByteArray(1)
        // Masks the byte to 0..255 so that only end of data yields -1.
        return if (read(b, 0, 1) == 1) b[0].toInt() and 0xFF else -1
    }

    @Synchronized
    override fun skip(n: Long): Long {
        val start = position
        val target = position + n
        val newPosition = if (target > length) length else target
        position = newPosition
        file.seek(newPosition)
        return position - start
    }

    override fun read(
        buffer: ByteArray,
        offset: Int,
        length: Int
    ): Int {
        val n = file.read(buffer, offset, length)
        if (n > 0) position += n
        return n
    }

}

/*
 * Turns an encrypted stream back into plain bytes. The constructor consumes everything before the
 * payload, then read, skip and available all work from one decrypted buffer that fill refills on
 * demand. Each refill advances the counter so the next buffer continues where the last one ended.
 */
package unnamed

import com.galtetor.core.io.Crypto
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads what [EncryptingOutputStream] writes: skips a header of [headerSize] bytes, reads the
 * 16-byte IV and the byte after it, then decrypts the rest in blocks of 16384 bytes with the
 * native cipher, the same layout [EncryptedFileInputStream] seeks in.
 */
class DecryptingInputStream(input: InputStream, key: ByteArray, headerSize: Int) : FilterInputStream(input) {
    /**
     * A private copy, so later changes to the caller's array do not reach this stream.
     */
    private val key = key.copyOf()
    private val counter = ByteArray(16)
    private val block = ByteArray(16384)
    private var blockLength = 0
    private var blockPosition = 0

    init {
        // The key length is checked before any input is consumed.
        require(key.size == 32) { "Encryption key is not 32 bytes in length" }
        var toSkip = headerSize.toLong()
        // skip may move fewer bytes than asked, so it loops; a zero or negative result is taken as
        // the end of the stream.
        while (toSkip > 0) {
            val skipped = input.skip(toSkip)
            if (skipped <= 0) throw IOException("Header is shorter than $headerSize bytes")
            toSkip -= skipped
        }
        readFully(counter, counter.size)
        if (input.read() == -1) throw IOException("Missing header byte")
    }

    private fun readFully(buffer: ByteArray, length: Int): Int {
        var n = 0
        while (n < length) {
            val read = `in`.read(buffer, n, length - n)
            if (read == -1) break
            n += read
        }
        // Only a short IV is an error; a short data block just ends the stream.
        if (buffer === counter && n < length) throw IOException("Missing IV")
        return n
    }

    private fun fill(): Boolean {
        blockLength = readFully(block, block.size)
        blockPosition = 0
        if (blockLength <= 0) return false
        Crypto.processBlock(block, blockLength, key, counter, 1)
        // The counter moves one step per 16 bytes, so a full buffer of 16384 bytes advances it by
        // 1024.
        Crypto.incrementCounter(counter, blockLength / 16)
        return true
    }

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (blockPosition >= blockLength && !fill()) return -1
        val n = minOf(len, blockLength - blockPosition)
        System.arraycopy(block, blockPosition, b, off, n)
        blockPosition += n
        return n
    }

    override fun skip(n: Long): Long {
        var skipped = 0L
        val buffer = ByteArray(4096)
        while (skipped < n) {
            val read = read(buffer, 0, minOf(buffer.size.toLong(), n - skipped).toInt())
            if (read == -1) break
            skipped += read
        }
        return skipped
    }

    /**
     * Counts only decrypted bytes still waiting in the buffer, so it is 0 before the first read
     * and after each buffer is used up.
     */
    override fun available(): Int = blockLength - blockPosition

    override fun markSupported(): Boolean = false
}

package unnamed

import com.galtetor.core.io.Crypto
import java.io.FilterOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom

/**
 * Writes the [header] stream's bytes (when given), a random 16-byte IV and one byte, then the
 * data encrypted with the native cipher in blocks of 16384 bytes; [DecryptingInputStream] and
 * [EncryptedFileInputStream] read it back. Only close() writes the last, partial block.
 */
class EncryptingOutputStream(out: OutputStream, header: InputStream?, key: ByteArray) : FilterOutputStream(out) {
    private val key = key.copyOf()
    private val counter = ByteArray(16)
    private val block = ByteArray(16384)
    private var blockLength = 0
    private var closed = false

    init {
        require(key.size == 32) { "Encryption key is not 32 bytes in length" }
        header?.use { it.copyTo(out) }
        SecureRandom().nextBytes(counter)
        out.write(counter)
        out.write(0)
    }

    private fun writeBlock() {
        if (blockLength == 0) return
        Crypto.processBlock(block, blockLength, key, counter, 0)
        Crypto.incrementCounter(counter, blockLength / 16)
        out.write(block, 0, blockLength)
        blockLength = 0
    }

    override fun write(b: Int) {
        write(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        var offset = off
        var remaining = len
        while (remaining > 0) {
            val n = minOf(remaining, block.size - blockLength)
            System.arraycopy(b, offset, block, blockLength, n)
            blockLength += n
            offset += n
            remaining -= n
            if (blockLength == block.size) writeBlock()
        }
    }

    override fun close() {
        if (closed) return
        closed = true
        try {
            writeBlock()
            out.flush()
        } finally {
            out.close()
        }
    }
}

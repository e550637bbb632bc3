/*
 * Describes a file as a whole-file SHA-1 hash, a list of fixed-size chunks with their own offset,
 * length and SHA-1 hash, and an MD5 over that chunk list. The companion picks a chunk size from
 * the file size. It opens the file either through the encrypted stream or directly and feeds it in
 * buffers into FileSpecBuilder. The builder's finish hands the chunks to fromChunks. A builder is
 * single-use: once its spec exists, further updates fail.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.core.io.FileIO
import com.google.common.base.Preconditions
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.math.min

data class FileSpec(
    val hash: String,
    val chunkSize: Int,
    val chunks: List<Chunk>,
    val chunksMd5: String
) {

    /**
     * Updates two digests at once, so one pass over the data yields both the file hash and every
     * chunk hash.
     */
    internal class FileSpecBuilder(private val chunkSize: Int) {
        private val chunks = mutableListOf<Chunk>()
        private val fileDigest: MessageDigest

        /**
         * File offset where the chunk being filled starts; it grows by chunkSize per completed
         * chunk.
         */
        private var chunkOffset: Long = 0L

        private val chunkDigest: MessageDigest
        private var bytesInChunk: Int = 0

        init {
            Preconditions.checkArgument(chunkSize > 0, "Chunk size must be greater than zero")
            try {
                fileDigest = MessageDigest.getInstance("SHA-1")
                chunkDigest = MessageDigest.getInstance("SHA-1")
            } catch (e: NoSuchAlgorithmException) {
                // A missing SHA-1 provider is treated as impossible and surfaces as an
                // AssertionError.
                throw AssertionError(e)
            }
        }

        private var spec: FileSpec? = null

        fun build(): FileSpec {
            // Returns the cached spec if finish already ran, so repeated build calls do not digest
            // again.
            return spec ?: finish()
        }

        fun bytesUntilChunkEnd(): Int {
            return chunkSize - bytesInChunk
        }

        fun finish(): FileSpec {
            // Flush the trailing, partially filled chunk
            if (bytesInChunk > 0) {
                val hash = Hex.encode(chunkDigest.digest())!!
                chunks.add(Chunk(chunkOffset, bytesInChunk, hash))
            }
            val fileHash = Hex.encode(fileDigest.digest())!!
            val result = FileSpec.fromChunks(fileHash, chunkSize, chunks)
            // Caching the result also makes any later update fail its checkState.
            spec = result
            return result
        }

        fun update(buffer: ByteArray, offset: Int, length: Int) {
            var off = offset
            var len = length
            Preconditions.checkNotNull(buffer, "buffer")
            Preconditions.checkArgument(offset >= 0, "offset must be non-negative")
            Preconditions.checkArgument(length >= 0, "length must be non-negative")
            Preconditions.checkArgument(
                offset + length <= buffer.size,
                "offset + length must be <= buffer.length"
            )
            Preconditions.checkState(
                spec == null,
                "Spec creation is already complete"
            )

            // Each pass fills at most the rest of the current chunk, so a buffer that crosses a
            // boundary is split. With 1048576-byte chunks, 1048000 bytes already in the chunk and
            // 8092 new ones, 576 close the chunk and 7516 start the next.
            while (len > 0) {
                val amountToUpdate = min(bytesUntilChunkEnd(), len)
                chunkDigest.update(buffer, off, amountToUpdate)
                fileDigest.update(buffer, off, amountToUpdate)
                bytesInChunk += amountToUpdate
                off += amountToUpdate
                len -= amountToUpdate

                // A full chunk is recorded, its digest reset and the offset advanced. A
                // 2500000-byte file with 1048576-byte chunks gets chunks at 0 and 1048576 here,
                // and finish adds a 402848-byte tail at 2097152.
                if (bytesUntilChunkEnd() == 0) {
                    chunks.add(Chunk(chunkOffset, bytesInChunk, Hex.encode(chunkDigest.digest())!!))
                    chunkDigest.reset()
                    bytesInChunk = 0
                    chunkOffset += chunkSize
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromFile(file: File): FileSpec {
            return fromFileWithChunkSize(file, chooseChunkSize(file))
        }

        fun fromFileWithChunkSize(file: File, chunkSize: Int): FileSpec {
            // Files recognised by the scoped storage migration manager are read decrypted with the
            // app key; all others are read as plain bytes.
            return if (App.session.scopedStorageMigrationManager.isGaltetorFile(file)) {
                val stream = StreamFactory.openEncryptedInput(file, App.key)
                try {
                    fromStream(stream, chunkSize)
                } catch (e: ArrayIndexOutOfBoundsException) {
                    throw RuntimeException("Index out-of-bounds on EncryptedInputStream: length=${file.length()}", e)
                } finally {
                    StreamCloser.close(stream)
                }
            } else {
                fromPlainFileWithChunkSize(file, chunkSize)
            }
        }

        fun fromStream(inputStream: InputStream, chunkSize: Int): FileSpec {
            val builder = FileSpecBuilder(chunkSize)
            val buffer = ByteArray(8092)
            // Reads until end of stream; a zero-length read still reaches update, which then does
            // nothing.
            var bytesRead = inputStream.read(buffer)
            while (bytesRead != -1) {
                builder.update(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }
            return builder.build()
        }

        fun fromPlainFile(file: File): FileSpec {
            return fromPlainFileWithChunkSize(
                file,
                chooseChunkSize(file)
            )
        }

        fun fromPlainFileWithChunkSize(file: File, chunkSize: Int): FileSpec {
            val stream = FileInputStream(file)
            try {
                return fromStream(stream, chunkSize)
            } finally {
                StreamCloser.close(stream)
            }
        }

        fun fromChunks(hash: String, chunkSize: Int, chunks: List<Chunk>): FileSpec {
            // The MD5 covers each chunk's spec string joined by commas in list order, so
            // reordering chunks changes it.
            val spec = chunks.map { it.toSpecString() }.joinToString(",")
            val chunksMd5 = Hex.encode(MessageDigest.getInstance("MD5").digest(spec.toByteArray(Charsets.UTF_8)))!!
            return FileSpec(hash, chunkSize, chunks, chunksMd5)
        }

        // Larger files get larger chunks: above 120 MiB 8 MiB, above 12 MiB 4 MiB, else 1 MiB
        fun chooseChunkSize(file: File): Int {
            val size = FileIO.getSize(file)
            // The bounds are strict, so a file of exactly 12582912 bytes still gets 1048576-byte
            // chunks.
            return when {
                size > 125829120L -> 8388608
                size > 12582912L -> 4194304
                else -> 1048576
            }
        }
    }
}

/*
 * Computes checksums of a non-empty regular file. Files up to 5242880 bytes are read whole into
 * memory to get a SHA-1, a hex MD5 used as the ETag, and a Base64 MD5. Larger files are streamed
 * in parts to get a SHA-1 and a multipart ETag. FileChecksumBuilder runs this once and caches the
 * result, and the getters throw until it has run.
 */
package unnamed

import androidx.annotation.WorkerThread
import java.io.File
import okio.Buffer
import okio.ByteString.Companion.decodeHex
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source
import com.google.common.base.Preconditions

/**
 * Class for computing file checksums.
 */
class FileChecksum private constructor(val file: File) {
  private var useContentMd5: Boolean? = null
  private var sha1: String? = null
  private var eTag: String? = null
  private var md5Base64: String? = null

  /**
   * Compute checksums of [file].
   *
   * @return self after checksums are computed
   */
  @WorkerThread
  private fun computeChecksums(): FileChecksum {
    Preconditions.checkArgument(file.exists(), "Specified file does not exist")
    Preconditions.checkArgument(!file.isDirectory, "Specified file is a directory")
    Preconditions.checkArgument(file.length() > 0L, "Specified file length should be non-zero")
    // Exactly 5242880 bytes still takes the single-part path, while one byte more switches to
    // multipart.
    if (file.length() > MAX_SINGLE_UPLOAD_BYTES) {
      useContentMd5 = false
      computeMultipartEtag()
      return this
    }
    useContentMd5 = true
    computeSha1AndMd5()
    return this
  }

  private fun computeSha1AndMd5() {
    file.source().use { filin ->
      filin.buffer().use { gzin ->
        val byteString = gzin.readByteString()
        this.sha1 = byteString.sha1().hex()
        val md5 = byteString.md5()
        this.eTag = md5.hex()
        this.md5Base64 = md5.base64()
      }
    }
  }

  /**
   * Throws IllegalStateException for multipart files, because only the single-part path sets
   * md5Base64.
   */
  fun getMd5Base64(): String {
    val useContentMd5 = this.useContentMd5
        ?: throw UninitializedPropertyAccessException("Upload method not initialized!")
    check(useContentMd5) { "Multipart upload should not use Content-MD5 validation!" }
    return md5Base64 ?: throw UninitializedPropertyAccessException("MD5 not initialized!")
  }

  fun getEtag(): String {
    return eTag ?: throw UninitializedPropertyAccessException("ETag not initialized!")
  }

  fun isContentMd5Used(): Boolean {
    return useContentMd5 ?: throw UninitializedPropertyAccessException("Upload method not initialized!")
  }

  fun getSha1(): String {
    return sha1 ?: throw UninitializedPropertyAccessException("Sha1 not initialized!")
  }

  private fun computeMultipartEtag() {
    var remaining = file.length()
    // Parts are at least 5242880 bytes and only grow past that to stay within 10000 parts. For a
    // 12582912-byte file, ceil(12582912 / 10000) = 1259, so chunkSize is 5242880 and partCount is
    // ceil(2.4) = 3.
    val chunkSize = Math.max(
        Math.ceil(remaining.toDouble() / MAX_PARTS),
        MIN_PART_BYTES
    ).toLong()
    // part count approximation
    val partCount = Math.ceil(remaining.toDouble() / chunkSize).toInt()
    val etagBlobHex = StringBuilder()
    val bb = Buffer()
    HashingSink.sha1(blackholeSink()).use { hs ->
      file.source().use { filin ->
        filin.buffer().use { gzin ->
          while (!gzin.exhausted()) {
            val x = Math.min(chunkSize, remaining)
            val bs = gzin.readByteString(x)
            bb.write(bs.asByteBuffer())
            bb.flush()
            remaining -= bs.size.toLong()
            // The chunk is staged in bb and then moved into the hashing sink, so the SHA-1 covers
            // the whole file while the bytes themselves are discarded.
            hs.write(bb, x)
            hs.flush()
            etagBlobHex.append(bs.md5().hex())
          }
          sha1 = hs.hash.hex()
        }
      }
    }
    // The concatenated hex digests are decoded back to raw bytes first, so the ETag is the MD5 of
    // the binary part MD5s, then "-" and the part count.
    eTag = etagBlobHex.toString().decodeHex().md5().hex() + "-" + partCount
  }

  class FileChecksumBuilder(unencryptedFile: File) {
    private var checksums: FileChecksum? = null
    private val file: File

    @WorkerThread
    fun build(): FileChecksum {
      // Only a successful computation is cached; later calls reuse it instead of rereading the
      // file.
      return checksums ?: FileChecksum(file).computeChecksums()
          .also { checksums = it }
    }

    init {
      file = unencryptedFile
    }
  }

  companion object {
    private const val MAX_SINGLE_UPLOAD_BYTES = 5242880L
    private const val MAX_PARTS = 10000.0
    private const val MIN_PART_BYTES = 5242880.0
  }
}

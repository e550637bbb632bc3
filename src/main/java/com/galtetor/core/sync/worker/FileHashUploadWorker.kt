/*
 * Computes the blob's full hash and per-chunk sub-chunk specs, checks them against the record's
 * stored hash, and persists four prefs values for later upload work: full file hash, chunks MD5,
 * chunk-info JSON, and a Base64 packed payload. uploadFile returns early when all four already
 * exist; otherwise it clears prefs and recomputes everything. createChunk re-reads each chunk from
 * the original file to split it into sub-chunks, and buildUploadBody packs the summary sent to the
 * server. Every stored value is read back and compared before success is returned.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import java.io.IOException
import unnamed.AnalyticsEvents
import android.util.Base64
import unnamed.Hex
import unnamed.Chunk
import unnamed.ChunkHashParser
import unnamed.ChunkInfo
import unnamed.ErrorLogger
import unnamed.FileSpec
import unnamed.MediaRecord
import unnamed.MediaVariant
import unnamed.getString
import unnamed.readFully
import unnamed.skipFully

/**
 * Precomputes the hashes of blob file for upload. Creates the serialized result data to share with
 * other workers for uploading files.
 */
internal class FileHashUploadWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseUploadWorker(context, workerParameters) {

    /**
     * Reads exactly chunk.size bytes starting at chunk.offset, hashes them in SUB_CHUNK_SIZE_BYTES
     * pieces, and throws IOException when that hash differs from the chunk's recorded hash, so
     * bytes that no longer match the earlier pass are never packaged.
     */
    private fun createChunk(blobRecord: MediaRecord, chunk: Chunk): ChunkInfo {
        val file = blobRecord.getOrCreateMipmap().getFile(MediaVariant.ORIGINAL)
        config.openFileStream(file).use { input ->
            val bytes = ByteArray(chunk.size)
            input.skipFully(chunk.offset)
            input.readFully(bytes, 0, chunk.size)

            val subFileSpec = FileSpec.fromStream(
                inputStream = bytes.inputStream(),
                chunkSize = SUB_CHUNK_SIZE_BYTES
            )

            if (chunk.hash != subFileSpec.hash) {
                throw IOException("Computed hash mismatch")
            }
            return ChunkInfo(chunk, subFileSpec)
        }
    }

    /**
     * Chunk entries keep the iteration order of the given collection; each carries only its hash,
     * size and the list of sub-chunk hashes, not offsets.
     */
    private fun buildUploadBody(fileSpec: FileSpec, chunks: Collection<ChunkInfo>): ByteArray {
        val root = mapOf(
            "file_hash" to fileSpec.hash,
            "chunks_md5" to fileSpec.chunksMd5,
            "chunks" to chunks.map { chunk ->
                mapOf(
                    "hash" to chunk.chunk.hash,
                    "size" to chunk.chunk.size,
                    "subchunks" to chunk.subChunks.chunks.map { it.hash }
                )
            }
        )
        return ChunkHashParser.pack(root)
    }

    override fun uploadFile(): Result {
        // All four keys must be non-empty; if any one is missing, the partial state is discarded
        // by clearPrefs and everything is recomputed.
        if (
            !prefs.getString(fileHashKey).isNullOrEmpty() &&
            !prefs.getString(chunkInfoKey).isNullOrEmpty() &&
            !prefs.getString(fullFileHashKey).isNullOrEmpty() &&
            !prefs.getString(chunkMd5Key).isNullOrEmpty()
        ) {
            log("Computed data for blob: ${blobRecord.id} exists")
            return success()
        }

        log("Missing required upload data. Ensuring computed data is cleared for blob: ${blobRecord.id}")
        clearPrefs()

        log("Computing file hash for blob: ${blobRecord.id}")
        val fileSpec = try {
            FileSpec.fromFile(originalFile)
        } catch (e: Exception) {
            // The read failure is reported as an analytics event with the exception message before
            // the work fails.
            App.appConfig.dispatchEvent(
                AnalyticsEvents.sysFileUploadErr,
                mapOf(
                    "step" to "blob_hash_read_error",
                    "file_created" to blobRecord.fileRecord?.createdTime,
                    "exception" to e.message
                )
            )
            ErrorLogger.log("Encountered an exception computing the file spec for hash")
            return failAndClear("Unable to compute hash for blob file of ${blobRecord.id}")
        }

        // A blank record hash is rejected separately, so it is never treated as a simple mismatch.
        if (blobRecord.hash.isBlank()) {
            App.appConfig.dispatchEvent(
                AnalyticsEvents.sysFileUploadErr,
                mapOf(
                    "step" to "no_manifest_hash",
                    "file_created" to blobRecord.fileRecord?.createdTime
                )
            )
            return failAndClear("Blob hash for ${blobRecord.id} is blank")
        }
        if (fileSpec.hash != blobRecord.hash) {
            App.appConfig.dispatchEvent(
                AnalyticsEvents.sysFileUploadErr,
                mapOf(
                    "step" to "hash_mismatch",
                    "file_created" to blobRecord.fileRecord?.createdTime
                )
            )
            return failAndClear("Manifest and file hash does not match: ${blobRecord.id}")
        }

        // Chunks are keyed by hash, so two chunks with identical content collapse into one entry.
        // The return below exits uploadFile itself, since associateBy is inline, stopping
        // mid-computation.
        val chunks = fileSpec.chunks.associateBy({ it.hash }) { chunk ->
            if (isStopped) {
                return Result.failure()
            }
            return@associateBy createChunk(blobRecord, chunk)
        }

        log("Serializing results for blob: ${blobRecord.id}")
        // Each value is written in its own edit and committed synchronously, so the read-back
        // below sees what actually reached storage.
        prefs.edit().apply {
            putString(fullFileHashKey, fileSpec.hash)
            commit()
        }
        prefs.edit().apply {
            putString(chunkMd5Key, fileSpec.chunksMd5)
            commit()
        }

        // Verify that we actually saved the data
        val fullFileHashVerify = prefs.getString(fullFileHashKey, null)
        val chunkMd5Verify = prefs.getString(chunkMd5Key, null)
        if (fileSpec.hash != fullFileHashVerify || fileSpec.chunksMd5 != chunkMd5Verify) {
            return failAndClear("Failed to serialized data for ${blobRecord.id}")
        }

        // Serialize the chunk map and the upload payload
        val chunkJson = repository.serializer.toJson(chunks)
        // The hex form of the JSON is captured before storing so it can be compared with what is
        // read back.
        val chunkB64Pack = Hex.encode(chunkJson.toByteArray())
        prefs.edit().apply {
            putString(chunkInfoKey, chunkJson)
            commit()
        }

        val payload = buildUploadBody(fileSpec, chunks.values)
        val payloadPack = Hex.encode(payload)
        // The payload is stored as Base64 text because prefs hold strings; the read-back decodes
        // it with the same DEFAULT flags.
        val payloadB64 = Base64.encodeToString(payload, Base64.DEFAULT)
        prefs.edit().apply {
            putString(fileHashKey, payloadB64)
            commit()
        }

        // Verify our data one more time
        val chunkInfo = prefs.getString(chunkInfoKey, null) ?: return failAndClear(
            message = "Cannot get chunk info for blob: ${blobRecord.id}"
        )
        val chunkInfoB64 = Hex.encode(chunkInfo.toByteArray())

        val chunkUploadPayload = prefs.getString(fileHashKey, null) ?: return failAndClear(
            message = "Cannot get payload for blob: ${blobRecord.id}"
        )
        // Decoding and re-hexing compares raw payload bytes, not the Base64 text.
        val payloadB64Verify = Hex.encode(Base64.decode(chunkUploadPayload, Base64.DEFAULT))

        // Verify our encoded data matches the original as a failsafe
        if (chunkB64Pack != chunkInfoB64 || payloadPack != payloadB64Verify) {
            return failAndClear("Serialized payload mismatch for blob: ${blobRecord.id}")
        }
        return success()
    }

    private companion object {
        /**
         * Sub-chunk size of 262144 bytes, which is 256 KiB.
         */
        private const val SUB_CHUNK_SIZE_BYTES = 262144
    }
}

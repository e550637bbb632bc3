package com.galtetor.core.sync.worker

import android.content.Context
import androidx.work.WorkerParameters
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import android.util.Base64
import unnamed.Chunk
import unnamed.ChunkHashParser
import unnamed.ChunkInfo
import com.google.gson.reflect.TypeToken
import unnamed.MediaRecord
import unnamed.MediaVariant
import unnamed.ServerPayloadVerification
import unnamed.readFully
import unnamed.skipFully

/**
 * Uploads missing chunks of a blob to servers.
 */
internal class FileChunksUploadWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseUploadWorker(context, workerParameters) {

    /**
     * Returns false rather than throwing when either stored value is empty or the server payload
     * cannot be parsed; every caller answers false with failAndClear, so the computed data gets
     * rebuilt.
     */
    private fun validatePayload(
        fileHash: String,
        chunksMd5: String,
        serverPayload: ByteArray
    ): Boolean {
        // Check to make sure the file hash and chunks md5 is not empty
        if (fileHash.isEmpty()) {
            log("Incorrect payload detected for ${blobRecord.id}: file hash = $fileHash")
            return false
        }
        if (chunksMd5.isEmpty()) {
            log("Incorrect payload detected for ${blobRecord.id}: chunks MD5 = $chunksMd5")
            return false
        }

        // Verify the chunks md5 against our client state
        val verification = runCatching {
            // A parse failure is caught here and treated as an invalid payload.
            ServerPayloadVerification.parseServerPayload(serverPayload)
        }.getOrNull() ?: return false

        if (!verification.verifyChunksMd5() || chunksMd5 != verification.chunksMd5) {
            log("Invalid chunks MD5 detected for ${blobRecord.id}")
            return false
        }
        return true
    }

    /**
     * Reads only the byte range [offset, offset + size) of the original file. The whole chunk is
     * held in memory so each sub-chunk can be sliced from it without reopening the file.
     */
    private fun readChunkBytes(blobRecord: MediaRecord, spec: Chunk): ByteArray {
        val file = blobRecord.getOrCreateMipmap().getFile(MediaVariant.ORIGINAL)
        // The stream is closed by use even when skipping or reading fails.
        return config.openFileStream(file).use {
            val bytes = ByteArray(spec.size)
            it.skipFully(spec.offset)
            it.readFully(bytes, 0, spec.size)
            bytes
        }
    }

    /**
     * Any exception here, including the stop check below, is caught by runCatching in
     * finalizeUpload and becomes Result.retry().
     */
    @Throws(IOException::class)
    private fun uploadSubChunks(chunkInfo: ChunkInfo) {
        // Checked once per chunk, before its file read, so a stop request ends the work between
        // chunks rather than mid-chunk.
        if (isStopped) {
            throw RuntimeException("Work execution has been stopped for uploading chunks")
        }

        // Load the entire chunk bytes
        val chunkBytes = readChunkBytes(blobRecord, chunkInfo.chunk)

        // Upload each sub-chunk
        chunkInfo.subChunks.chunks.forEach { spec ->
            // Create a request body of the chunk bytes, and pass through the media type
            val body = chunkBytes.toRequestBody(
                octetStreamType,
                spec.offset.toInt(),
                spec.size.toInt()
            )

            // The status code is only logged, so a non-2xx reply does not stop the loop. Only an
            // exception from execute() aborts the remaining sub-chunks.
            val response = getHashCache().putChunk(
                chunkInfo.chunk.hash,
                spec.hash,
                body
            ).execute()
            log("Uploaded sub-chunk for ${blobRecord.id}, hash ${spec.hash}, status ${response.code()}")
        }
    }

    /**
     * Runs after a 412. Chunks whose hashes appear among the keys of the error body are skipped,
     * and the rest are uploaded. Finalize is then attempted once more; a second non-201 clears the
     * computed data.
     */
    private fun finalizeUpload(
        chunkInfos: LinkedHashMap<String, ChunkInfo>,
        uploadApiResponse: Response<ByteArray>,
        serverPayload: ByteArray
    ): Result {
        // Retry if the response has no error body
        val errorString = uploadApiResponse.errorBody()?.bytes() ?: return Result.retry()

        // Parse the error body to find the missing chunks to upload
        val rootKeys = ChunkHashParser.parseKeys(errorString)
        // Example: stored keys {a, b, c} and error-body keys {b} leave a and c to upload.
        // Filtering chunkInfos keeps its stored order.
        val chunkInfosToUpload = chunkInfos.keys - rootKeys

        // Upload each sub-chunk broken out per-chunk based on the server feedback
        val parseResult = runCatching {
            chunkInfos.filter { it.key in chunkInfosToUpload }.values.forEach { info ->
                uploadSubChunks(info)
            }
        }.isFailure

        // Handle any upload errors
        if (parseResult) {
            return Result.retry()
        }

        // Perform a final check one more time to make sure everything works
        val fileHash = prefs.getString(fullFileHashKey, null) ?: return failAndClear(
            message = "Missing file hash for ${blobRecord.id} to finalize upload"
        )
        val chunkMd5 = prefs.getString(chunkMd5Key, null) ?: return failAndClear(
            message = "Missing chunks md5 for ${blobRecord.id} to finalize upload"
        )

        // Validate our payload for verification
        if (!validatePayload(fileHash, chunkMd5, serverPayload)) {
            return failAndClear(
                message = "Server payload verification failed for ${blobRecord.id}, invalidated computed data"
            )
        }
        log("Computed chunks md5: $chunkMd5 matches with server payload for finalizing file")

        // Upload the final check
        log("Doing final upload check for ${blobRecord.id} with hash = $fileHash, chunks md5 = $chunkMd5")

        // A network exception means retry. Any completed response other than 201 goes to
        // failAndClear below.
        val response = runCatching {
            getHashCache().putFile(
                manifest.manifestId,
                blobRecord.id,
                fileHash,
                chunkMd5,
                serverPayload
            ).execute()
        }.getOrNull() ?: return Result.retry()

        return when (response.code()) {
            HTTP_RESOURCE_CREATED -> {
                // Server received the final check, we are done
                log("Chunks for ${blobRecord.id} has been already uploaded")
                success()
            }
            else -> failAndClear(
                message = "Unexpected response code when uploading chunks, code = ${response.code()}, ${response.message()}"
            )
        }
    }

    /**
     * Uses the data stored by FileHashUploadWorker and tries to finalize first. Chunks are
     * uploaded only if the server answers 412.
     */
    override fun uploadFile(): Result {
        // Get the stored chunks
        val chunks = prefs.getString(chunkInfoKey, null) ?: return failAndClear(
            message = "Cannot get chunk info for blob: ${blobRecord.id}"
        )

        // Get the payload (file hash + chunk hash + size and children)
        val payloadStr = prefs.getString(fileHashKey, null) ?: return failAndClear(
            message = "Cannot get payload to upload for blob: ${blobRecord.id}"
        )

        // Decode the payload and the chunk map
        val type = object : TypeToken<LinkedHashMap<String, ChunkInfo>>() {}.type
        // Chunk hash maps to its ChunkInfo. LinkedHashMap keeps the order the entries were
        // serialized in.
        val chunksMap = repository.serializer.fromJson<LinkedHashMap<String, ChunkInfo>>(chunks, type)
        // Decoded with the same flag used to encode it in FileHashUploadWorker.
        val payload = Base64.decode(payloadStr, Base64.DEFAULT)

        // Get all the required hashes
        val fileHash = prefs.getString(fullFileHashKey, null) ?: return failAndClear(
            message = "No file hash stored for blob: ${blobRecord.id}"
        )
        val chunksMd5 = prefs.getString(chunkMd5Key, null) ?: return failAndClear(
            message = "No chunks md5 stored for blob: ${blobRecord.id}"
        )
        log("Uploading ${blobRecord.id} with hash = $fileHash, chunks md5 = $chunksMd5")

        // Validate our payload for verification
        if (!validatePayload(fileHash, chunksMd5, payload)) {
            return failAndClear(
                message = "Server payload verification failed for ${blobRecord.id}, invalidated computed data"
            )
        }
        log("Computed data for ${blobRecord.id} upload verified")


        // Try finalizing the upload first
        val uploadApiResponse = runCatching {
            // If the server already holds every chunk, this returns 201 and nothing is uploaded.
            getHashCache().putFile(
                manifest.manifestId,
                blobRecord.id,
                fileHash,
                chunksMd5,
                payload
            ).execute()
        }.getOrNull() ?: return Result.retry()

        // Handle the call for its errors, and success codes
        return when (uploadApiResponse.code()) {
            HTTP_RESOURCE_CREATED -> success()
            // 412 is the one status answered by uploading; its error body decides which chunks go
            // up.
            HTTP_PRECONDITION_FAILED ->
                // Upload chunks, then check again
                finalizeUpload(chunksMap, uploadApiResponse, payload)
            else -> failAndClear(
                message = "Unexpected response code when uploading chunks, code = ${uploadApiResponse.code()}, ${uploadApiResponse.message()}"
            )
        }
    }

    private companion object {
        private const val HTTP_RESOURCE_CREATED = 201
        private const val HTTP_PRECONDITION_FAILED = 412
        private val octetStreamType = "application/octet-stream".toMediaType()
    }
}

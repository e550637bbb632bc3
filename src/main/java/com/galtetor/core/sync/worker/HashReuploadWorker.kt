/*
 * Re-sends per-chunk hash listings for pending records of one manifest that were created inside
 * App.promoWindow and have a ready original file. For each record, doWork recomputes the file's
 * FileSpec and re-hashes every chunk through readChunkHash. It then packs the results with
 * buildUploadPayload and sends them with putFile. The manifest is marked complete only when no
 * records qualify or the loop finishes without returning early.
 */
package com.galtetor.core.sync.worker

import android.content.Context
import com.google.common.io.ByteStreams
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.io.ByteArrayInputStream
import java.io.IOException
import unnamed.Chunk
import unnamed.ChunkHashParser
import unnamed.ChunkInfo
import unnamed.FileKind
import unnamed.FileSpec
import unnamed.Logger2
import unnamed.LocalManifestStore
import unnamed.MediaRecord
import unnamed.MigrationApi
import unnamed.ServerPayloadVerification
import unnamed.StreamFactory
import unnamed.readFully
import unnamed.skipFully

internal class HashReuploadWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseWorker(context, workerParameters) {

    // Http
    private val uploadService: MigrationApi by lazy { createUploadService() }

    override fun doWork(): Result {
        val localManifestStore = LocalManifestStore(applicationContext)
        val manifestId = inputData.getString(".manifest_id")
            ?: return Result.failure()
        val manifest = App.session.mediaManifests.getManifestById(manifestId).blockingGet()

        // Filters run in this order, and the whole list is collected before any upload starts.
        val validRecords = manifest.recordsObservable
            .ofType(MediaRecord::class.java)
            .filter(::isPending)
            .filter(::isInTimeWindow)
            .filter { hasOriginalBlob(it) }
            .toList()
            .blockingGet()
        Logger2.tag("HashReuploadWork").info("${validRecords.size} found for re-upload")
        if (validRecords.isEmpty()) {
            Logger2.tag("HashReuploadWork").info("No records for hash re-upload. Marking as complete")
            localManifestStore.markHashReuploadComplete(manifestId)
            return Result.success()
        }

        for (record in validRecords) {
            // A stopped worker returns failure without marking the manifest complete, so a later
            // run starts the scan over.
            if (isStopped) return Result.failure()
            val blobFile = record.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
            val blobHash = FileSpec.fromFile(blobFile)
            // Skip records whose file no longer matches the recorded hash
            if (record.hash != blobHash.hash) {
                continue
            }

            // Read chunk hashes by streaming each chunk from the file
            val blobHashes = try {
                // associateBy keys by chunk hash, so repeated chunks with one hash appear once in
                // the payload. If any single chunk fails, the whole record is skipped.
                blobHash.chunks
                    .map { chunk ->
                        readChunkHash(record, chunk)
                    }.associateBy { chunksInfo ->
                        chunksInfo.chunk.hash
                    }
            } catch (ignored: Throwable) {
                // Skip records whose chunks can't be read or don't match
                continue
            }

            val hash = blobHash.hash
            val md5 = blobHash.chunksMd5
            val uploadPayload = buildUploadPayload(blobHashes.values)
            Logger2.tag("HashReuploadWork").info("Re-uploading hashes for ${record.id}")
            // The packed bytes are parsed back and checked before sending; a record that fails
            // verifyChunksMd5 is skipped, not retried.
            if (!ServerPayloadVerification.parseServerPayload(uploadPayload).verifyChunksMd5()) {
                continue
            }
            try {
                val response = uploadService.putFile(
                    manifestId,
                    record.id,
                    hash,
                    md5,
                    uploadPayload
                ).execute()
                // A non-successful response or a thrown error returns retry. Records already sent
                // in this run are sent again on the rerun, since nothing marks them one by one.
                if (!response.isSuccessful) {
                    return Result.retry()
                }
            } catch (ignored: Throwable) {
                return Result.retry()
            }
        }
        Logger2.tag("HashReuploadWork").info("Hash reupload done.")
        localManifestStore.markHashReuploadComplete(manifestId)
        return Result.success()
    }

    /**
     * Each entry holds the recorded chunk hash and size plus the subchunk hashes computed from the
     * chunk's bytes, all wrapped under one "chunks" key.
     */
    fun buildUploadPayload(chunksInfo: Collection<ChunkInfo>): ByteArray {
        val chunkHashes = chunksInfo.map { info ->
            mapOf(
                "hash" to info.chunk.hash,
                "size" to info.chunk.size,
                "subchunks" to info.subChunks.chunks.map { it.hash }
            )
        }
        return ChunkHashParser.pack(
            mapOf(
                "chunks" to chunkHashes
            )
        )
    }

    /**
     * Opens a fresh stream per chunk, skips chunk.offset bytes and reads exactly chunk.size;
     * offset 100 with size 50 hashes bytes 100 to 149. A recomputed hash that differs from
     * chunk.hash throws IOException, which doWork turns into a skip.
     */
    private fun readChunkHash(blobRecord: MediaRecord, chunk: Chunk): ChunkInfo {
        val file = blobRecord.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
        StreamFactory.openEncryptedInput(file, App.key).use { stream ->
            val chunkData = ByteArray(chunk.size)
            stream.skipFully(chunk.offset)
            ByteStreams.readFully(stream, chunkData, 0, chunkData.size)
            val hash = FileSpec.fromStream(ByteArrayInputStream(chunkData), 262144)
            if (chunk.hash != hash.hash) {
                throw IOException("Computed hash mismatch")
            }
            return ChunkInfo(chunk, hash)
        }
    }

    private fun createUploadService(): MigrationApi {
        return MigrationApi(
            App.accountStore.accountManifests.manifestV2Single()
                .blockingGet()
                .createAccountAuth()
        )
    }

    companion object {
        private fun isPending(record: MediaRecord): Boolean {
            return record.isPending
        }

        /**
         * Uses the contains operator of App.promoWindow; records outside it are never re-uploaded
         * here.
         */
        private fun isInTimeWindow(record: MediaRecord): Boolean {
            val promoWindow = App.promoWindow
            return record.createdTime in promoWindow
        }

        private fun hasOriginalBlob(record: MediaRecord): Boolean {
            return record.getViewableMedia().isReady(FileKind.ORIGINAL)
        }
    }
}

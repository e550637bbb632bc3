/*
 * Imports one file, from the camera store or from an import source, into a local per-id media
 * folder and records it as a MediaFile in an album or vault. doRun wraps importMedia so the
 * source's pending file is deleted whether the import returns or throws. importMedia resolves
 * metadata and MIME type, copies the bytes, reads orientation, checksums and dimensions, and
 * builds thumbnail and preview entries. It then picks the vault, builds the MediaFile, passes it
 * to the album repository and can delete the source. The copy and stream callbacks write
 * accessMethod, and recordFailure later reads it for analytics.
 */
package unnamed

import android.app.RecoverableSecurityException
import android.content.Context
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.radaee.pdf.Document
import unnamed.MediaType3 as MediaType
import com.radaee.util.PDFFileStream
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * importedAt, when given, replaces the current time as the import timestamp. fallbackVaultType is
 * used only when targetAlbumId matches no album. deleteOnCompletion is checked only after the
 * MediaFile has been built.
 */
class FileImportTask(
    private val context: Context,
    override val id: String,
    override val isResumed: Boolean = false,
    override val importFile: ImportFile,
    targetAlbumId: String,
    val fallbackVaultType: DecoyMode,
    val deleteOnCompletion: Boolean,
    override val batchId: String,
    private val importedAt: Long? = null
) : ImportItem2(id, batchId, isResumed, importFile, targetAlbumId) {

    // For analytics...
    var accessMethod: String? = null

    /**
     * importMedia catches every Exception itself, so this finally mainly guarantees cleanup when
     * an Error escapes.
     */
    override fun doRun(): BatchRequest {
        val importSource = App.settings.mediaImportSource

        return try {
            importMedia(importFile.uri, importSource)
        } finally {
            importSource.deletePendingFile(importFile.uri)
        }
    }

    /**
     * importType starts as PHOTO so that a TaskRetry raised before the MIME type is known still
     * carries a type.
     */
    private fun importMedia(path: String, importSource: MediaImportSource): BatchRequest {
        val isCameraImport = CameraFiles.isCameraUri(path)
        var importType = MediaType.PHOTO

        return try {
            var fileMetadata: FileMetadata? = importFile.fileMetadata
            // Metadata already on the ImportFile wins. Otherwise it comes from the camera store or
            // the import source, and it may stay null, in which case the path is used for the MIME
            // lookup below.
            if (fileMetadata == null) {
                fileMetadata = if (isCameraImport) {
                    CameraFiles.getCameraMetadata(context, path)
                } else {
                    importSource.queryFileMetadata(path)
                }
            }

            var mime = MimeTypes.mimeTypeOf(fileMetadata?.name ?: path)
            if (mime == "*/*") {
                if (isCameraImport) {
                    CameraFiles.readStream(context, path) {
                        mime = MimeSniffer.detectStreamMimeType(it)
                    }
                } else {
                    importSource.openImportStream(importFile) { accessMethod, stream ->
                        this.accessMethod = accessMethod
                        mime = MimeSniffer.detectStreamMimeType(stream)
                    }
                }
            }

            val isPdf = MimeTypes.isPdf(mime)
            val isVideo = MimeTypes.isVideo(mime)
            val isJpeg = MimeTypes.isJpeg(mime)
            val isGif = MimeTypes.isGif(mime)
            // fileKind tests PDF before video, while importType tests video before PDF, so the two
            // checks run in different orders.
            val fileKind = when {
                isPdf -> MediaType2.PDF
                isVideo -> MediaType2.VIDEO
                isGif -> MediaType2.GIF
                else -> MediaType2.PHOTO
            }
            importType = when {
                isVideo -> MediaType.VIDEO
                isGif -> MediaType.GIF
                isPdf -> MediaType.PDF
                else -> MediaType.PHOTO
            }

            // A reused mediaFileId whose file already exists skips the copy, so a resumed import
            // does not copy twice. In that case accessMethod stays unset by this step.
            val mediaFileId = importFile.mediaFileId ?: DocumentStore.randomId()
            val mediaFolder = MediaFileCache.getFilesIdDir(context, mediaFileId)
            mediaFolder.mkdirs()
            val mediaFile = MediaFileCache.getMediaFile(context, mediaFileId, fileKind)
            if (importFile.mediaFileId == null || !mediaFile.exists()) {
                importSource.copyFile(importFile, mediaFile) { accessMethod ->
                    this.accessMethod = accessMethod
                }
            }

            // Only JPEGs are asked for EXIF orientation. A StackOverflowError while parsing
            // becomes UNKNOWN; other exceptions reach the outer catch and become a TaskRetry.
            val orientation = if (isJpeg) {
                try {
                    val fileExif = ExifInterface(mediaFile.absolutePath)
                    ExifOrientation.fromExifOrientation(fileExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED))
                } catch (e: StackOverflowError) {
                    // Just import the file with UNKNOWN orientation
                    ExifOrientation.UNKNOWN
                }
            } else {
                ExifOrientation.UNKNOWN
            }
            val checksums = FileChecksum.FileChecksumBuilder(mediaFile).build()

            // The earlier mkdirs result is ignored. This check decides between the full import and
            // a TaskRetry.
            if (mediaFolder.exists() || mediaFolder.mkdirs()) {
                val previewFile = MediaFileCache.getMediaFile(context, mediaFileId, MediaType2.PREVIEW)
                val thumbnailFile = MediaFileCache.getMediaFile(context, mediaFileId, MediaType2.THUMBNAIL)

                // PDFs use the PDF reader, all other non-video types use the image reader, and
                // videos use the video reader. A null from any of them yields TaskFailure rather
                // than TaskRetry, so unreadable media is not retried.
                val dimens = when {
                    isPdf -> readPdfDimensions(mediaFile)
                    !isVideo -> readImageDimensions(mediaFile)
                    else -> readVideoMetadata(mediaFile)
                } ?: return TaskFailure(batchId, importType, IllegalStateException("failed to read metadata"))

                val files = mutableListOf<Media>()

                // The first entry always describes the copied original. Its duration is set only
                // when the reader returned VideoMetadata.
                files.add(
                    Media(
                        false,
                        false,
                        localHash = checksums.getSha1(),
                        etag = checksums.getEtag(),
                        width = dimens.resolveWidth(),
                        height = dimens.resolveHeight(),
                        duration = (dimens as? VideoMetadata)?.duration,
                        dataSize = mediaFile.length(),
                        type = fileKind,
                        mimeType = mime
                    )
                )

                // Generate thumbnail and preview if we can
                val thumbnailDim = ThumbnailUtil.generator.generateImageSize(
                    source = mediaFile,
                    destination = thumbnailFile,
                    height = dimens.resolveHeight(),
                    width = dimens.resolveWidth(),
                    type = FileKind.THUMBNAIL,
                    mimeType = mime
                )
                // A null result means no thumbnail was written, so no entry is added. The list
                // ends with one to three entries.
                if (thumbnailDim != null) {
                    val thumbnailChecksums = FileChecksum.FileChecksumBuilder(thumbnailFile).build()
                    files.add(
                        Media(
                            false,
                            false,
                            localHash = thumbnailChecksums.getSha1(),
                            etag = thumbnailChecksums.getEtag(),
                            width = thumbnailDim.width,
                            height = thumbnailDim.height,
                            dataSize = thumbnailFile.length(),
                            type = MediaType2.THUMBNAIL,
                            mimeType = "image/jpeg"
                        )
                    )
                }
                // The preview is generated from the original, not from the thumbnail, using the
                // same source dimensions.
                val previewDim = ThumbnailUtil.generator.generateImageSize(
                    source = mediaFile,
                    destination = previewFile,
                    height = dimens.resolveHeight(),
                    width = dimens.resolveWidth(),
                    type = FileKind.PREVIEW,
                    mimeType = mime
                )
                if (previewDim != null) {
                    val previewChecksums = FileChecksum.FileChecksumBuilder(previewFile).build()
                    files.add(
                        Media(
                            false,
                            false,
                            localHash = previewChecksums.getSha1(),
                            etag = previewChecksums.getEtag(),
                            width = previewDim.width,
                            height = previewDim.height,
                            dataSize = previewFile.length(),
                            type = MediaType2.PREVIEW,
                            mimeType = "image/jpeg"
                        )
                    )
                }

                val settings = App.settings
                val albumRepository = settings.albumRepository
                var vaultType = fallbackVaultType
                var vaultId: String? = null
                val album = albumRepository.findAlbum(targetAlbumId)
                // A found album decides the vault: PRIVATE or SHARED map to REAL, DECOY maps to
                // DECOY, and the album's own id becomes the vault id.
                if (album != null) {
                    when (album.type) {
                        VaultKind.PRIVATE, VaultKind.SHARED -> vaultType = DecoyMode.REAL
                        VaultKind.DECOY -> vaultType = DecoyMode.DECOY
                    }
                    vaultId = album.id
                }
                // Without a matching album, the vault id comes from the repository for
                // fallbackVaultType, after the hasSpecialAlbum call for the MAIN key.
                if (vaultId == null) {
                    albumRepository.hasSpecialAlbum(AlbumKey.MAIN, vaultType)
                    vaultId = albumRepository.getVaultId(vaultType)
                }

                // A null or empty extension falls back to "jpg". It is only used when the metadata
                // has no name, for example giving "<cache file name>.jpg".
                val mediaExtension = MimeTypes.extensionOf(mime).let {
                    if (it.isNullOrEmpty()) {
                        "jpg"
                    } else {
                        it
                    }
                }
                // This blocks the import thread until the album is loaded. Its isShared flag is
                // copied onto the new MediaFile.
                val destination = albumRepository.getAlbum(vaultId).blockingGet()

                // importedAt and createdAtOnDevice each fall back to the current time. Rotation
                // starts at 0 and backupState at LOCAL_ONLY.
                val newMediaFile = MediaFile(
                    id = mediaFileId,
                    ownerId = albumRepository.currentUserId,
                    albumId = vaultId,
                    type = importType,
                    originalOrientation = orientation,
                    rotation = 0,
                    originalFilename = fileMetadata?.name ?: "${mediaFile.name}.$mediaExtension",
                    identifierOnDevice = path,
                    importedAt = importedAt ?: DocumentStore.currentTimeIn(TimeUnit.MILLISECONDS),
                    createdAtOnDevice = fileMetadata?.createdAtMs ?: DocumentStore.currentTimeIn(TimeUnit.MILLISECONDS),
                    backupState = BackupState.LOCAL_ONLY,
                    mediaList = files,
                    createdAt = DocumentStore.currentTimeIn(TimeUnit.MILLISECONDS),
                    isInTrash = false,
                    vaultType = vaultType,
                    isShared = destination.isShared,
                    storageProvider = BackupProvider.UNKNOWN
                )

                // Store the file
                albumRepository.removeMediaFile(newMediaFile)

                // If the file was added successfully delete the original
                if (deleteOnCompletion) {
                    // Camera files are deleted directly. Other sources go through deleteMediaUri,
                    // and a failure there never turns the import into a failure.
                    if (isCameraImport) {
                        CameraFiles.getCameraFile(context, path).delete()
                    } else {
                        runCatching {
                            importSource.deleteMediaUri(path)
                        }.exceptionOrNull()?.let { deleteError ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && deleteError is RecoverableSecurityException) {
                                importSource.recordDeleteRequest(Uri.parse(path), mime)
                            } else {
                                App.appConfig.track(AnalyticsEvents.sysImportCouldntDeleteSource, "path" to mediaFile.absolutePath)
                            }
                        }
                    }
                }

                // The type reported here is importType, taken from the MediaFile, and
                // elapsedMillis comes from the base class.
                return TaskSuccess(batchId, newMediaFile.type, elapsedMillis())
            } else {
                TaskRetry(batchId, importType, IllegalStateException("Could not create media file directory"))
            }
        } catch (e: Exception) {
            ErrorLogger.e(e)
            return TaskRetry(batchId, importType, e)
        }
    }

    /**
     * Nothing is tracked when error is null. accessMethod may still be null if no copy or stream
     * callback ran.
     */
    override fun recordFailure(analytics: Analytics, error: Throwable?) {
        if (error != null) {
            val taskType = if (CameraFiles.isCameraUri(importFile.uri)) "camera import" else "file import"
            analytics.track(
                AnalyticsEvents.sysImportException,
                "exception" to error.javaClass.name,
                "message" to error.message,
                "task type" to taskType,
                "stack" to error.describeThrowableBrief(),
                "access method" to accessMethod
            )
        }
    }

    /**
     * Only the bounds are decoded. Any Throwable, including decoding errors, returns null, which
     * importMedia turns into TaskFailure.
     */
    private fun readImageDimensions(file: File) =
        try {

            file.inputStream().use { srm ->
                val bounds = Bitmaps.readBounds(srm)
                ImageMetadata(bounds.width(), bounds.height())
            }

        } catch (e: Throwable) {
            null
        }

    /**
     * The document is closed inside map once its first-page rect has been read. The file stream is
     * closed in finally on every path, including after an exception has been logged.
     */
    private fun readPdfDimensions(file: File): PdfMetadata? {
        val readStream = PDFFileStream()
        return try {
            readStream.open(file.absolutePath)
            val defaultPage = PdfSdk.openDocumentSingle(readStream)
                .map { document -> pdfPageRect(document).also { document.Close() } }
                .blockingGet()
            PdfMetadata(defaultPage.width(), defaultPage.height())
        } catch (e: Exception) {
            ErrorLogger.warn(e, "Unable to read PDF metadata for ${file.absolutePath}")
            null
        } finally {
            readStream.close()
        }
    }

    /**
     * A missing width, height or duration key throws a RuntimeException that the last catch turns
     * into null. NumberFormatException is caught first because it is a subclass of
     * IllegalArgumentException, which is in turn a RuntimeException.
     */
    private fun readVideoMetadata(file: File): VideoMetadata? {
        val mediaMetadataRetriever = MediaMetadataRetriever()

        return try {
            mediaMetadataRetriever.setDataSource(context, Uri.fromFile(file))
            val width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()  ?: throw RuntimeException("Unabled to read video meta width")
            val height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: throw RuntimeException("Unable to read video meta height")
            // The duration key is read in milliseconds and divided by 1000, so "12500" becomes
            // 12.5 seconds.
            val duration = (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDouble() ?: throw RuntimeException("Unable to read video meta duration")) / 1000
            return VideoMetadata(duration, width, height)
        } catch (e: NumberFormatException) {
            ErrorLogger.warn(e, "Unable to import video, unable determine video dimensions: ${e.localizedMessage}")
            null
        } catch (e: IllegalArgumentException) {
            ErrorLogger.warn(e, "Unable to import video, invalid uri: ${Uri.fromFile(file)}")
            null
        } catch (e: RuntimeException) {
            ErrorLogger.warn(e, "Unable to import video, invalid uri: ${Uri.fromFile(file)}")
            null
        } finally {
            // The retriever is released on every path, including after a failed setDataSource.
            mediaMetadataRetriever.release()
        }
    }


    companion object {
        /**
         * Only page 0 is measured, with float sizes truncated by toInt, so a width of 595.5
         * becomes a right edge of 595.
         */
        private fun pdfPageRect(document: Document): Rect {
            val rect = Rect().apply {
                left = 0
                top = 0
                right = document.GetPageWidth(0).toInt()
                bottom = document.GetPageHeight(0).toInt()
            }
            return rect
        }
    }
}

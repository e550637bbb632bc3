package unnamed

import android.content.Context

import androidx.annotation.WorkerThread

import io.reactivex.Single

import java.io.File

import com.galtetor.core.io.jfif.JfifValidator

object MipmapFileGenerator {
    /**
     * [Single] that generates or returns the mipmap file requested for the [Mipmap] provided.
     * @throws IllegalStateException if the mipmap is not created.
     */
    fun generateSingle(context: Context, mipmap: Mipmap): Single<File> = Single.fromCallable {
        // A null result becomes an error, so the Single never emits null.
        generateMipmapFile(context, mipmap)
                ?: throw IllegalStateException("Unable to generate ${mipmap.mipmapMediaType} for ${mipmap.mediaFileId}")
    }

    /**
     * Generate or return a mipmap of the [Mipmap]'s mipmap media type,
     * or returns null if we cannot provide it.
     * @throws IllegalStateException if the source file is missing, not a file or empty.
     **/
    @WorkerThread
    fun generateMipmapFile(
            context: Context,
            mipmap: Mipmap
    ): File? {
        val originalMediaFile = if (MediaFileUtils.isOriginalType(mipmap.originalMediaType)) {
            mipmap.originalMediaType
        } else {
            return null
        }
        val mimeType = when (mipmap.originalMediaType) {
            MediaType.PHOTO, MediaType.GIF -> "image/*"
            MediaType.VIDEO -> "video/*"
            MediaType.PDF -> "application/pdf"
            else -> return null
        }
        val file = MediaFileStorage.getMediaFile(context, mipmap.mediaFileId, originalMediaFile)
        // A missing, non-file or empty source throws rather than returning null.
        if (!file.exists() || !file.isFile || file.length() <= 0) {
            throw IllegalStateException("Source invalid: exists - ${file.exists()}, file - ${file.isFile}, length = ${file.length()}")
        }
        val generatedFile = MediaFileStorage.getAltFile(context, mipmap.mediaFileId, mipmap.mipmapMediaType)
        // An existing non-empty mipmap is returned as is, without regenerating or JFIF checks.
        if (generatedFile.exists() && generatedFile.isFile && generatedFile.length() > 0) {
            return generatedFile
        }
        // This check runs after the source check, so an unsupported mipmap type still throws first
        // on a bad source.
        val mediaVariant = when (mipmap.mipmapMediaType) {
            MediaType.THUMBNAIL -> FileKind.THUMBNAIL
            MediaType.PREVIEW -> FileKind.PREVIEW
            else -> return null
        }

        val saveThumbnailResult = runCatching {
            // Only an empty or non-file leftover can reach this point, and it is cleared before
            // writing.
            generatedFile.delete()
            // Legacy-migrated files use saveThumbnail, and all others use generateImageSize.
            if (mipmap.isLegacyMigrated) {
                Logger.log("Generating alternative mipmap for a Legacy file")
                ThumbnailUtil.saveThumbnail(file, generatedFile, -1, -1, mediaVariant, mimeType)
            } else {
                Logger.log("Generating alternative mipmap for a Rewrite file")
                ThumbnailUtil.generateImageSize(file, generatedFile, -1, -1, mediaVariant, mimeType)
            }
        }
        // A failed generation or an incomplete JFIF output yields no file
        return when (saveThumbnailResult.getOrNull()) {
            null -> {
                generatedFile.delete()
                null
            }
            else -> if (JfifValidator.isComplete(generatedFile)) {
                generatedFile
            } else {
                generatedFile.delete()
                null
            }
        }
    }
}

/*
 * Holds one stored media item and carries it across Android Parcel boundaries. writeToParcel
 * writes every field in a fixed sequence, and MediaFileCreator reads them back in that same
 * sequence to rebuild the object. Enum fields travel as their names. Nullable coordinates travel
 * with a presence flag, and the media list travels with a count prefix. The photo-classification
 * properties all read the same original-media mime type.
 */
package com.galtetor.core.rewrite.media.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.BackupProvider
import unnamed.BackupState
import unnamed.DecoyMode
import unnamed.ExifOrientation
import unnamed.MediaType3 as MediaType
import unnamed.MimeTypes
import unnamed.getOriginalMedia

/**
 * Represents a media file stored in a user's account.
 */
data class MediaFile(
        val id: String,
        val ownerId: String,
        val albumId: String,
        val type: MediaType,
        val originalOrientation: ExifOrientation = ExifOrientation.UP,
        val rotation: Int,
        val importedAt: Long,
        val createdAtOnDevice: Long,
        val backupState: BackupState,
        val originalFilename: String,
        val gpsLatitude: Double? = null,
        val gpsLongitude: Double? = null,
        val mediaList: List<Media>,
        val createdAt: Long,
        val isInTrash: Boolean,
        val vaultType: DecoyMode,
        val identifierOnDevice: String? = null,
        val isLegacyMigrated: Boolean = false,
        val isFavorite: Boolean = false,
        val isShared: Boolean = false,
        val isOwned: Boolean = true,
        val storageProvider: BackupProvider
) : Parcelable {

    /**
     * True only for PHOTO items whose original media mime type is not a motion-photo type. A
     * missing original media or mime type is passed on as an empty string.
     */
    val isPlainPhoto: Boolean
        get() {
            val mimeType = this.getOriginalMedia()?.mimeType ?: ""
            return type == MediaType.PHOTO && !MimeTypes.isMotionPhotoMimeType(mimeType)
        }

    /**
     * Uses the same mime type as isPlainPhoto, so for a PHOTO item exactly one of the two is true.
     * Both are false for every other type.
     */
    val isMotionPhoto: Boolean
        get() {
            val originalMedia = this.getOriginalMedia()
            val mimeType = originalMedia?.mimeType ?: ""
            return type == MediaType.PHOTO && MimeTypes.isMotionPhotoMimeType(mimeType)
        }

    /**
     * Checks only the type, so motion photos count as photos here.
     */
    fun isPhoto(): Boolean = when (this.type) {
        MediaType.PHOTO -> true
        else -> false
    }

    override fun describeContents() = 0

    /**
     * Every write below must keep the same position as its read in createFromParcel. Inserting or
     * reordering a field on only one side shifts every later read. Enums are written by name, and
     * the reader's valueOf throws if the name no longer exists.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(ownerId)
            writeString(albumId)
            writeString(type.name)
            writeString(originalOrientation.name)
            writeInt(rotation)
            writeLong(importedAt)
            writeLong(createdAtOnDevice)
            writeString(backupState.name)
            writeString(originalFilename)
            // Writes flag 1 followed by the double, or flag 0 alone. The reader consumes the
            // double only when the flag is non-zero.
            gpsLatitude?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)
            gpsLongitude?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)
            // The count is written first so the reader knows how many Media entries follow.
            writeInt(mediaList.size)
            mediaList.forEach { it.writeToParcel(dest, flags) }
            writeLong(createdAt)
            writeInt(if (isInTrash) 1 else 0)
            writeString(vaultType.name)
            // This is the only string written that may be null, and it is the only one read back
            // without !!.
            writeString(identifierOnDevice)
            writeInt(if (isLegacyMigrated) 1 else 0)
            writeInt(if (isFavorite) 1 else 0)
            writeInt(if (isShared) 1 else 0)
            writeInt(if (isOwned) 1 else 0)
            writeString(storageProvider.name)
        }
    }

    class MediaFileCreator : Parcelable.Creator<MediaFile> {
        override fun createFromParcel(parcel: Parcel): MediaFile {
            // The !! reads throw if a non-null string field arrives as null.
            return MediaFile(
                    id = parcel.readString()!!,
                    ownerId = parcel.readString()!!,
                    albumId = parcel.readString()!!,
                    type = MediaType.valueOf(parcel.readString()!!),
                    originalOrientation = ExifOrientation.valueOf(parcel.readString()!!),
                    rotation = parcel.readInt(),
                    importedAt = parcel.readLong(),
                    createdAtOnDevice = parcel.readLong(),
                    backupState = BackupState.valueOf(parcel.readString()!!),
                    originalFilename = parcel.readString()!!,
                    gpsLatitude = parcel.let { if (it.readInt() == 0) null else it.readDouble() },
                    gpsLongitude = parcel.let { if (it.readInt() == 0) null else it.readDouble() },
                    mediaList = mutableListOf<Media>().apply {
                        // A count of 0 gives an empty range, so no Media is read. A count of 3
                        // reads exactly three.
                        for (i in 1..parcel.readInt()) {
                            add(Media.CREATOR.createFromParcel(parcel))
                        }
                    },
                    createdAt = parcel.readLong(),
                    isInTrash = parcel.readInt() != 0,
                    vaultType = DecoyMode.valueOf(parcel.readString()!!),
                    identifierOnDevice = parcel.readString(),
                    isLegacyMigrated = parcel.readInt() != 0,
                    isFavorite = parcel.readInt() != 0,
                    isShared = parcel.readInt() != 0,
                    isOwned = parcel.readInt() != 0,
                    storageProvider = BackupProvider.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<MediaFile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFile> = MediaFileCreator()
    }
}

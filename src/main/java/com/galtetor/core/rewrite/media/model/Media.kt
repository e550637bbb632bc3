/*
 * Holds one media item's upload and verification flags, hashes, dimensions, optional duration,
 * size, type and MIME type, and passes it between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order, so the two must always change together.
 */
package com.galtetor.core.rewrite.media.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.MediaType2

data class Media(val isVerified: Boolean,
                 val isUploaded: Boolean,
                 val localHash: String,
                 val serverHash: String = "",
                 val etag: String,
                 val height: Int,
                 val width: Int,
                 val duration: Double? = null,
                 val dataSize: Long,
                 val type: MediaType2,
                 val mimeType: String = "*/*",
                 val legacyId: String? = null) : Comparable<Media>, Parcelable {
    /**
     * Only the type's ordinal is compared, so two items of the same type compare as equal whatever
     * their other fields; reordering the MediaType2 constants changes the sort order.
     */
    override fun compareTo(other: Media) = compareValues(type.ordinal,
            other.type.ordinal)

    companion object CREATOR : Parcelable.Creator<Media> {
        // The non-null string reads use !!, which throws if a null string was written in those
        // slots.
        override fun createFromParcel(parcel: Parcel): Media = Media(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readLong(),
                MediaType2.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString())

        override fun newArray(size: Int): Array<Media?> = arrayOfNulls(size)
    }

    val isUploadedAndVerified
        get() = isUploaded && isVerified

    /**
     * True for thumbnails and previews, so they can be filtered out of a list of media.
     */
    val isThumbnailOrPreview
        get() = when (type) {
            MediaType2.THUMBNAIL -> true
            MediaType2.PREVIEW -> true
            else -> false
        }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (isVerified) 1 else 0)
        writeInt(if (isUploaded) 1 else 0)
        writeString(localHash)
        writeString(serverHash)
        writeString(etag)
        writeInt(height)
        writeInt(width)

        // The local copy lets the compiler smart-cast the nullable property to Double.
        val duration = duration
        // A presence flag precedes the value so null can be told apart from a number: null writes
        // only 0, while 2.5 writes 1 and then 2.5.
        when (duration) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                writeDouble(duration)
            }
        }

        writeLong(dataSize)
        // The enum is stored by name and read back with valueOf, which throws if that constant no
        // longer exists.
        writeString(type.name)
        writeString(mimeType)
        // legacyId may be null, and the reader accepts that without !!.
        writeString(legacyId)
    }

    override fun describeContents() = 0
}
